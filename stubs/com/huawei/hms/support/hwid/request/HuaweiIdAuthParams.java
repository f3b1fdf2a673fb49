/** Stand-in for the Huawei services (not served here): sign-in request parameters (no tokens are issued here). */
package com.huawei.hms.support.hwid.request;

public final class HuaweiIdAuthParams {
    public static final HuaweiIdAuthParams DEFAULT_AUTH_REQUEST_PARAM = new HuaweiIdAuthParams();

    private HuaweiIdAuthParams() {
    }
}
