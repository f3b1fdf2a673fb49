/*
 * Handles the result of an update check: when the returned intent carries upgrade details, it asks
 * the stored update client to show its update dialog in the stored context. The context and client
 * passed to the constructor are used by later callbacks, and the market and store error callbacks
 * do nothing.
 */
package com.alneren.mytools;

import android.content.Context;
import android.content.Intent;

import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;
import com.alneren.ad.AppLog;

import java.io.Serializable;

/**
 * HMSCore更新回调
 *
 */
 public class UpdateCallBack implements CheckUpdateCallBack {
    Context context;

    AppUpdateClient client;

    public UpdateCallBack(Context context, AppUpdateClient client) {
        this.context = context;
        this.client = client;
    }

    String TAG = "升级";

    @Override
    public void onUpdateInfo(Intent intent) {
        if (intent != null) {
            // A missing "failcause" extra reads as -1, and the code and reason are logged for
            // every non-null intent, even after a dialog is shown.
            int rtnCode = intent.getIntExtra("failcause", -1);
            String rtnMessage = intent.getStringExtra("failreason");
            Serializable info = intent.getSerializableExtra("updatesdk_update_info");

            // The instanceof check also rejects a null extra, so no dialog opens without upgrade
            // details.
            if (info instanceof ApkUpgradeInfo) {
                ApkUpgradeInfo appUpdateInfo = (ApkUpgradeInfo) info;
                AppLog.e("", "There is a new update");
                checkUpdatePop(appUpdateInfo, true);
            }
            AppLog.e(TAG, "rtnCode: " + rtnCode + ", rtnMessage: " + rtnMessage);
        }
    }

    @Override
    public void onMarketInstallInfo(Intent intent) {
    }

    @Override
    public void onMarketStoreError(int i) {
        // 应用市场错误码,无需关注
    }

    @Override
    public void onUpdateStoreError(int i) {
        // 检查升级接口错误码,无需关注
    }

    public void checkUpdatePop(ApkUpgradeInfo info, boolean isManualCheckupdate) {
        // The client from the constructor must be non-null here, or this call throws
        // NullPointerException.
        client.showUpdateDialog(context, info, isManualCheckupdate);
        AppLog.i("", "checkUpdatePop success");
    }
}
