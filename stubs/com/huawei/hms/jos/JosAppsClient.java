/** Stand-in for the Huawei services (not served here): the app services client; there is nothing to set up here. */
package com.huawei.hms.jos;

public final class JosAppsClient {
    JosAppsClient() {
    }

    public void init() {
    }
}
