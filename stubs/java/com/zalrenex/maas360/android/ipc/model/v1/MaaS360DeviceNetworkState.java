/*
 * Stands in for the agent's IPC parcel of the device's network state (the agent is not rebuilt); the app keeps it
 * and hands it on as the agent sent it.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import java.io.Serializable;

public class MaaS360DeviceNetworkState implements Serializable {
}
