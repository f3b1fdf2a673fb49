/** Stand-in for the ads SDK (not served here): init and start succeed. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import com.bytedance.sdk.openadsdk.mediation.IMediationManager;

public final class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();
    private static volatile boolean sReady;

    private TTAdSdk() {
    }

    /**
     * This does nothing in this stub, whereas the real SDK sets itself up here from the config.
     */
    public static void init(Context context, TTAdConfig config) {
    }

    public static void start(Callback callback) {
        StandIn.post(() -> {
            sReady = true;
            if (callback != null) {
                callback.success();
            }
        });
    }

    public static boolean isSdkReady() {
        return sReady;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    /** Preloading is left to the loads themselves, which are immediate here. */
    public static IMediationManager getMediationManager() {
        return (activity, infos, parallel, count) -> {
        };
    }

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }
}
