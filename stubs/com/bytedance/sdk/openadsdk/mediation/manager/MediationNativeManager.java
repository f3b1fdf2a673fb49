/** Stand-in for the ads SDK (not served here): express or not. */
package com.bytedance.sdk.openadsdk.mediation.manager;

public interface MediationNativeManager {
    boolean isExpress();
}
