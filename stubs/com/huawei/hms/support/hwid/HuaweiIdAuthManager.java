/** Stand-in for the Huawei services (not served here): sign-in; the result intent of the sign-in page carries the account. */
package com.huawei.hms.support.hwid;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

public final class HuaweiIdAuthManager {
    /** Action of the sign-in intent; its result intent carries the account in the extras below (open id required). */
    public static final String ACTION_SIGN_IN = "com.huawei.hms.hwid.SIGN_IN";
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    public static final String EXTRA_OPEN_ID = "openId";
    /** The avatar as a uri string; absent means Uri.EMPTY. */
    public static final String EXTRA_AVATAR_URI = "avatarUri";
    /** Status codes of this stand-in: the result carried no account / nobody is signed in. */
    static final int NO_ACCOUNT_IN_RESULT = 2012, NOT_SIGNED_IN = 2001;

    /** The account signed in in this process, until signOut. */
    private static AuthHuaweiId signedIn;

    private HuaweiIdAuthManager() {
    }

    public static HuaweiIdAuthService getService(Context context, HuaweiIdAuthParams params) {
        return new HuaweiIdAuthService() {
            @Override
            public Intent getSignInIntent() {
                return new Intent(ACTION_SIGN_IN);
            }

            @Override
            public Task<AuthHuaweiId> silentSignIn() {
                // Succeeds only after parseAuthResultFromIntent ran in this process, because
                // signedIn lives only in memory, unlike Huawei's service, which can silently sign
                // in an account authorized before.
                return signedIn != null ? Task.success(signedIn) : Task.failure(new ApiException(NOT_SIGNED_IN));
            }

            @Override
            public Task<Void> signOut() {
                signedIn = null;
                return Task.success(null);
            }
        };
    }

    public static Task<AuthHuaweiId> parseAuthResultFromIntent(Intent data) {
        String openId = data == null ? null : data.getStringExtra(EXTRA_OPEN_ID);
        if (openId == null || openId.isEmpty()) return Task.failure(new ApiException(NO_ACCOUNT_IN_RESULT));
        String avatar = data.getStringExtra(EXTRA_AVATAR_URI);
        signedIn = new AuthHuaweiId(data.getStringExtra(EXTRA_DISPLAY_NAME), openId,
                avatar == null ? null : Uri.parse(avatar));
        return Task.success(signedIn);
    }
}
