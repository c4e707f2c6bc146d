package com.zalrenex.maas360.android.ipc.model.v1;

import java.io.Serializable;

/**
 * The agent's device policy as it concerns this app.
 */
public class MaaS360Policy implements Serializable {

    public boolean restrictRootedDevice;

    public boolean shouldRestrictRootedDevice() {
        return restrictRootedDevice;
    }
}
