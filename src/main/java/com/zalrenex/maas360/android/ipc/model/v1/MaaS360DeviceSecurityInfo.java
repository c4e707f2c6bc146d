package com.zalrenex.maas360.android.ipc.model.v1;

import java.io.Serializable;

/**
 * The device security state the agent reports.
 */
public class MaaS360DeviceSecurityInfo implements Serializable {

    public final boolean deviceRooted;

    public MaaS360DeviceSecurityInfo(boolean deviceRooted) {
        this.deviceRooted = deviceRooted;
    }

    public boolean isDeviceRooted() {
        return deviceRooted;
    }
}
