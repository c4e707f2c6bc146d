package com.zalrenex.maas360.android.ipc.model.v1;

import java.io.Serializable;

/**
 * The device identity attributes the agent reports.
 */
public class MaaS360DeviceIdentityAttributes implements Serializable {
}
