/** Stand-in for the ads SDK (not served here): placeholder view, main posting. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

final class StandIn {

    private StandIn() {
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** One solid shape with the word 广告, as tall as the slot asks. */
    static TextView placeholder(Context context, AdSlot slot) {
        TextView v = new TextView(context);
        v.setText("广告");
        v.setGravity(Gravity.CENTER);
        v.setTextColor(Color.WHITE);
        v.setBackgroundColor(0xFF4A90D9);
        float density = context.getResources().getDisplayMetrics().density;
        v.setMinHeight(slot.expressHeight > 0
                ? Math.round(slot.expressHeight * density) : slot.imageHeight);
        return v;
    }

    /** Runs r the first time v is attached to a window. */
    static void onFirstAttach(View v, Runnable r) {
        v.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                view.removeOnAttachStateChangeListener(this);
                r.run();
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        });
    }

    static void drop(View v) {
        if (v != null && v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
    }
}
