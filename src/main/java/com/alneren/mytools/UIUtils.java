/*
 * Screen-size and unit helpers read from the context's display metrics, plus a detach helper used
 * before a view moves to a new container.
 */
package com.alneren.mytools;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class UIUtils {

    public static int getScreenWidthInPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightInPx(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float px2dip(Context context, float px) {
        // Divides by the density scale: 864 px at density 3 is 288 dp.
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * Takes the view out of its parent, so it can be added to another container.
     */
    public static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
