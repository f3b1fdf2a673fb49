/** Stand-in for the Huawei services (not served here): the signed-in account. */
package com.huawei.hms.support.hwid.result;

import android.net.Uri;

public final class AuthHuaweiId {
    private final String displayName;
    private final String openId;
    private final Uri avatarUri;

    public AuthHuaweiId(String displayName, String openId, Uri avatarUri) {
        this.displayName = displayName;
        this.openId = openId;
        this.avatarUri = avatarUri == null ? Uri.EMPTY : avatarUri;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getOpenId() {
        return openId;
    }

    public Uri getAvatarUri() {
        return avatarUri;
    }
}
