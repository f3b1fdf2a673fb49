/** Stand-in for the Huawei services (not served here): the sign-in service (see HuaweiIdAuthManager). */
package com.huawei.hms.support.hwid.service;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;

public interface HuaweiIdAuthService {
    Intent getSignInIntent();

    Task<AuthHuaweiId> silentSignIn();

    Task<Void> signOut();
}
