/*
 * Builds the view for one self-rendered feed ad: a gray, centered title inside a FrameLayout,
 * registered with the SDK so that taps reach the given listener. A FrameLayout passed as
 * convertView is emptied and reused, as in a list adapter.
 */
package com.alneren.ad;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.Collections;

/**
 * 自渲染信息流广告：用广告信息拼出展示视图
 */
public class FeedAdUtils {
    private static final String TAG = "FeedAdUtils";

    /**
     * 返回自渲染广告的视图；convertView 是 FrameLayout 时复用它，否则新建。
     */
    public static View getFeedAdFromFeedInfo(TTFeedAd ad, Activity activity, View convertView,
                                             TTNativeAd.AdInteractionListener listener) {
        if (ad == null || activity == null) {
            AdLog.e(TAG, "【自渲染广告】广告或Activity为空");
            // Null, not a view, is the failure signal, so callers must check for it.
            return null;
        }
        FrameLayout root = convertView instanceof FrameLayout
                ? (FrameLayout) convertView : new FrameLayout(activity);
        // A reused root still holds the previous ad's title, so it is cleared before the new one
        // is added.
        root.removeAllViews();
        TextView title = new TextView(activity);
        title.setText(ad.getTitle());
        title.setGravity(Gravity.CENTER);
        title.setBackgroundColor(Color.LTGRAY);
        root.addView(title, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // 整个视图可点击，标题作为创意区域
        ad.registerViewForInteraction(root, Collections.singletonList(root),
                Collections.singletonList(title), listener);
        return root;
    }
}
