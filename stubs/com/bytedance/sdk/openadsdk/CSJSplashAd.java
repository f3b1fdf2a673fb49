/** Stand-in for the ads SDK (not served here): splash ad, closes after 3 s or a tap. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class CSJSplashAd {
    static final long COUNTDOWN_MS = 3000L;

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SplashAdListener listener;
    private boolean closed;

    CSJSplashAd(Context context, AdSlot slot) {
        // In this stub the splash view is a local placeholder, whereas the real SDK shows a
        // creative it fetched.
        view = StandIn.placeholder(context, slot);
        view.setOnClickListener(v -> {
            if (!closed && listener != null) {
                listener.onSplashAdClick(this);
            }
            close(1);
        });
        StandIn.onFirstAttach(view, () -> {
            if (listener != null) {
                listener.onSplashAdShow(this);
            }
            handler.postDelayed(() -> close(2), COUNTDOWN_MS);
        });
    }

    private void close(int closeType) {
        if (closed) {
            return;
        }
        closed = true;
        handler.removeCallbacksAndMessages(null);
        if (listener != null) {
            listener.onSplashAdClose(this, closeType);
        }
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public View getSplashView() {
        return view;
    }

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }
}
