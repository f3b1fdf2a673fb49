/** Stand-in for the Huawei services (not served here): update check with no store behind it, so it always reports no update. */
package com.huawei.hms.jos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

public final class AppUpdateClient {
    /** The "status" extra when there is no update (no "updatesdk_update_info" extra then). */
    public static final int STATUS_NO_UPDATE = 3;

    AppUpdateClient() {
    }

    public void checkAppUpdate(Context context, CheckUpdateCallBack callBack) {
        Intent result = new Intent().putExtra("status", STATUS_NO_UPDATE);
        new Handler(Looper.getMainLooper()).post(() -> callBack.onUpdateInfo(result));
    }

    /**
     * Only a plain dialog with buttons that do nothing, unlike Huawei's dialog, which leads on to
     * the update.
     */
    public void showUpdateDialog(Context context, ApkUpgradeInfo info, boolean manualCheck) {
        String version = info.versionName == null ? "" : " " + info.versionName;
        new AlertDialog.Builder(context).setTitle("发现新版本" + version)
                .setPositiveButton("更新", null).setNegativeButton("取消", null).show();
    }
}
