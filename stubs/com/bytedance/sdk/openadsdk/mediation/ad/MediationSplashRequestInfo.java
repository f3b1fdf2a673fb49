/** Stand-in for the ads SDK (not served here): fallback splash source (no effect). */
package com.bytedance.sdk.openadsdk.mediation.ad;

public abstract class MediationSplashRequestInfo {

    public MediationSplashRequestInfo(String adnName, String slotId, String appId, String key) {
    }
}
