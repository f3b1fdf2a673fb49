/** Stand-in for the ads SDK (not served here): banner/exit express ad. */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class TTNativeExpressAd {
    private final Context context;
    private final AdSlot slot;
    private View view;
    private ExpressAdInteractionListener listener;

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * This stub never calls the callback, and onAdClicked is never reported either, whereas the
     * real SDK reports both.
     */
    public void setDislikeCallback(Activity a, TTAdDislike.DislikeInteractionCallback callback) {
    }

    /** Null until render(), and again after destroy(). */
    public View getExpressAdView() {
        return view;
    }

    public void render() {
        if (view == null) {
            final View v = StandIn.placeholder(context, slot);
            StandIn.onFirstAttach(v, () -> {
                if (listener != null) {
                    listener.onAdShow(v, 1);
                }
            });
            view = v;
        }
        if (listener != null) {
            listener.onRenderSuccess(view, slot.expressWidth, slot.expressHeight);
        }
    }

    public void destroy() {
        StandIn.drop(view);
        view = null;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
