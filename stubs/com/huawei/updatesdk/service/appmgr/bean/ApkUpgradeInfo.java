/** Stand-in for the Huawei services (not served here): an available update, as the update check's intent carries it. */
package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

public class ApkUpgradeInfo implements Serializable {
    public String versionName;
}
