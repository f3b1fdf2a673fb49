/** Stand-in for the ads SDK (not served here): the mediation manager's preload entry. */
package com.bytedance.sdk.openadsdk.mediation;

import android.app.Activity;

import java.util.List;

public interface IMediationManager {
    void preload(Activity activity, List<IMediationPreloadRequestInfo> infos, int parallel,
                 int count);
}
