/*
 * Stands in for the agent's IPC parcel of its certificate pinning configuration (the agent is not rebuilt).
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import java.io.Serializable;

public class MaaS360CertPinningInfo implements Serializable {

    public boolean certPinningEnabled;

    public boolean isCertPinningEnabled() {
        return certPinningEnabled;
    }
}
