/*
 * Stands in for the agent's IPC parcel of a gateway's id (the agent is not rebuilt).
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import java.io.Serializable;

public class MaaS360GatewayGuid implements Serializable {

    public final String guid;

    public MaaS360GatewayGuid(String guid) {
        this.guid = guid;
    }
}
