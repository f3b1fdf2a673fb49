/** Stand-in for the Huawei services (not served here): fetched config values; with no server and no defaults set, every key is false. */
package com.huawei.agconnect.remoteconfig;

public final class ConfigValues {
    ConfigValues() {
    }

    public boolean getValueAsBoolean(String key) {
        return false;
    }
}
