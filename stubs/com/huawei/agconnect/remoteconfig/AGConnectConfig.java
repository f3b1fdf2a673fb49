/** Stand-in for the Huawei services (not served here): remote config with no server, so a fetch gives the defaults. */
package com.huawei.agconnect.remoteconfig;

import com.huawei.hmf.tasks.Task;

public final class AGConnectConfig {
    private static final AGConnectConfig INSTANCE = new AGConnectConfig();

    private AGConnectConfig() {
    }

    public static AGConnectConfig getInstance() {
        return INSTANCE;
    }

    public Task<ConfigValues> fetch(long intervalSeconds) {
        // intervalSeconds is ignored here, whereas the real call fetches from a server.
        return Task.success(new ConfigValues());
    }
}
