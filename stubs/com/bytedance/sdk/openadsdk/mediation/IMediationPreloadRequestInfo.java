/** Stand-in for the ads SDK (not served here): a preload request. */
package com.bytedance.sdk.openadsdk.mediation;

public interface IMediationPreloadRequestInfo {
}
