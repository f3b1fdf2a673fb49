/** Stand-in for the ads SDK (not served here): feed ad, always express. */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationNativeManager;

import java.util.List;

public class TTFeedAd implements TTNativeAd {
    private final Context context;
    private final AdSlot slot;
    private View view;
    private MediationExpressRenderListener renderListener;

    TTFeedAd(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    public MediationNativeManager getMediationManager() {
        // This always reports express here, whereas the real SDK also serves self-rendered feed
        // ads, for which isExpress() is false.
        return () -> true;
    }

    public void setExpressRenderListener(MediationExpressRenderListener listener) {
        renderListener = listener;
    }

    /**
     * This stub never calls the callback, whereas the real SDK reports dislike choices through it.
     */
    public void setDislikeCallback(Activity a, TTAdDislike.DislikeInteractionCallback callback) {
    }

    public void uploadDislikeEvent(String event) {
    }

    public void render() {
        if (view == null) {
            view = StandIn.placeholder(context, slot);
            StandIn.onFirstAttach(view, () -> {
                if (renderListener != null) {
                    renderListener.onAdShow();
                }
            });
        }
        if (renderListener != null) {
            renderListener.onRenderSuccess(view, slot.expressWidth, slot.expressHeight, true);
        }
    }

    /** Null until render(), and again after destroy(). */
    public View getAdView() {
        return view;
    }

    public String getTitle() {
        return "广告";
    }

    /** Self-rendered use: reports taps on the views and the container's first attach. */
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews,
                                           List<View> creativeViews, AdInteractionListener l) {
        for (View v : clickViews) {
            v.setOnClickListener(x -> l.onAdClicked(x, this));
        }
        for (View v : creativeViews) {
            v.setOnClickListener(x -> l.onAdCreativeClick(x, this));
        }
        StandIn.onFirstAttach(container, () -> l.onAdShow(this));
    }

    public void destroy() {
        StandIn.drop(view);
        view = null;
    }
}
