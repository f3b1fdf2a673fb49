/*
 * Loads a splash ad through the CSJ SDK and, once the SDK has rendered it, lays its view over the
 * activity's content as a centered card sized from the screen. The single instance holds no state:
 * each call carries its activity and callback through the load listener into showCard, which also
 * installs the listener that removes the card on close. On success the callback gets onAdShow when
 * the card is added, then onAdSuccess and onAdClick as the SDK reports them, then onAdClose. A
 * load or render failure, or a closed page, gives onAdError instead.
 */
package com.alneren.ad;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alneren.mytools.UIUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * 卡片开屏：在页面内容上方居中展示一张较小的开屏广告卡片，关闭后移除
 */
public class SplashCardManager {
    private static final String TAG = "SplashCardManager";
    /**
     * Passed to loadSplashAd as its timeout, in milliseconds.
     */
    private static final int SPLASH_TIMEOUT_MS = 3500;

    /**
     * volatile so that the double-checked lock in getInstance never hands out a half-built
     * instance.
     */
    private static volatile SplashCardManager sInstance;

    private SplashCardManager() {
    }

    public static SplashCardManager getInstance() {
        if (sInstance == null) {
            synchronized (SplashCardManager.class) {
                if (sInstance == null) {
                    sInstance = new SplashCardManager();
                }
            }
        }
        return sInstance;
    }

    // 加载开屏广告，渲染成功后以卡片形式（宽 4/5、高 1/2 屏幕）展示
    public void showSplashCardAd(final Activity activity, final SplashCardCallback callback) {
        // Example: a 1080×2340 px screen gives an 864×1170 px card, and at density 3 the express
        // size becomes 288×390 dp.
        final int width = UIUtils.getScreenWidthInPx(activity) * 4 / 5;
        final int height = UIUtils.getScreenHeightInPx(activity) / 2;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(TTAdManagerHolder.SplashID)
                .setImageAcceptedSize(width, height)
                .setExpressViewAcceptedSize(UIUtils.px2dip(activity, width),
                        UIUtils.px2dip(activity, height))
                .build();
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(activity);
        adNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess(CSJSplashAd ad) {
                // Nothing is shown yet; the card appears only in onSplashRenderSuccess.
                AdLog.i(TAG, "【卡片开屏】加载成功");
            }

            @Override
            public void onSplashLoadFail(CSJAdError error) {
                callback.onAdError(error.getCode(), error.getMsg());
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd ad) {
                showCard(activity, ad, width, height, callback);
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
                callback.onAdError(error.getCode(), error.getMsg());
            }
        }, SPLASH_TIMEOUT_MS);
    }

    private void showCard(Activity activity, CSJSplashAd ad, int width, int height,
                          final SplashCardCallback callback) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The render can finish after the user has left the page; -1 is the code reported then.
        if (activity.isFinishing() || content == null) {
            callback.onAdError(-1, "页面已关闭");
            return;
        }
        final View card = ad.getSplashView();
        ad.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
            @Override
            public void onSplashAdShow(CSJSplashAd ad) {
                callback.onAdSuccess();
            }

            @Override
            public void onSplashAdClick(CSJSplashAd ad) {
                callback.onAdClick();
            }

            @Override
            public void onSplashAdClose(CSJSplashAd ad, int closeType) {
                AdLog.i(TAG, "【卡片开屏】关闭，closeType=" + closeType);
                UIUtils.removeFromParent(card);
                callback.onAdClose();
            }
        });
        callback.onAdShow();
        // A view that already has a parent cannot be added to another, so any earlier parent is
        // dropped first.
        UIUtils.removeFromParent(card);
        content.addView(card, new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
    }

    public interface SplashCardCallback {
        void onAdShow();

        void onAdClose();

        void onAdSuccess();

        void onAdClick();

        void onAdError(int errorCode, String errorMessage);
    }
}
