/** Stand-in for the ads SDK (not served here): full-screen ad in a Dialog. */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public class TTFullScreenVideoAd {
    private final AdSlot slot;
    private FullScreenVideoAdInteractionListener listener;

    TTFullScreenVideoAd(AdSlot slot) {
        this.slot = slot;
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener l) {
        listener = l;
    }

    /** onAdShow after show, onAdClose once dismissed (tap, back) or at once if finishing. */
    public void showFullScreenVideoAd(Activity activity) {
        if (activity.isFinishing()) {
            if (listener != null) {
                listener.onAdClose();
            }
            return;
        }
        final Dialog dialog =
                new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Only a blank placeholder is shown here, and onVideoComplete, onSkippedVideo and
        // onAdVideoBarClick are never called, whereas the real player reports them.
        View view = StandIn.placeholder(activity, slot);
        view.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> {
            if (listener != null) {
                listener.onAdClose();
            }
        });
        dialog.show();
        if (listener != null) {
            listener.onAdShow();
        }
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
