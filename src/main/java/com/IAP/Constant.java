/*
 * Holds shared fixed values: a certificate endpoint address, the expected ID token issuer, a
 * client id, a log flag, and request codes for sign-in and purchase results.
 */
package com.IAP;

public class Constant {

    public static final String CERT_URL = "https://oauth-login.cloud.huawei.com/oauth2/v3/certs";
    /**
     * ID token issuer. Its value is always https://accounts.huawei.com.
     */
    public static final String ID_TOKEN_ISSUE = "https://accounts.huawei.com";

    public static final String CLIENT_ID = "YOUR_CLIENT_ID";

    public static final int IS_LOG = 1;
    /**
     * 登录
     */
    public static final int REQUEST_SIGN_IN_LOGIN = 1002;
    public static final int REQUEST_SIGN_IN_LOGIN_CODE = 1003;
    /**
     * 支付
     */
    public static final int REQ_CODE_BUY = 4002;
}
