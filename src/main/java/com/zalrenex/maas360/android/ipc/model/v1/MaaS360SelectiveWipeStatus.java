package com.zalrenex.maas360.android.ipc.model.v1;

import java.io.Serializable;

/**
 * Whether the agent enforces a selective wipe of this app's data.
 */
public class MaaS360SelectiveWipeStatus implements Serializable {

    public boolean selectiveWipeEnforced;

    public boolean isSelectiveWipeEnforced() {
        return selectiveWipeEnforced;
    }
}
