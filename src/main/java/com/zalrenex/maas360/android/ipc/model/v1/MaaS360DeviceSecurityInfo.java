package com.zalrenex.maas360.android.ipc.model.v1;

import java.io.Serializable;

/**
 * The device security state the agent reports.
 */
public class MaaS360DeviceSecurityInfo implements Serializable {

    public final boolean deviceRooted;

    /**
     * The log level the agent asks of the app (1000: no file logging).
     */
    public final int logLevel;

    public MaaS360DeviceSecurityInfo(boolean deviceRooted) {
        this(deviceRooted, 1000);
    }

    public MaaS360DeviceSecurityInfo(boolean deviceRooted, int logLevel) {
        this.deviceRooted = deviceRooted;
        this.logLevel = logLevel;
    }

    public boolean isDeviceRooted() {
        return deviceRooted;
    }

    public int getLogLevel() {
        return logLevel;
    }
}
