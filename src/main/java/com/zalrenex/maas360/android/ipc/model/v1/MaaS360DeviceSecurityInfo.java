package com.zalrenex.maas360.android.ipc.model.v1;

import java.io.Serializable;

/**
 * The device security state the agent reports.
 */
public class MaaS360DeviceSecurityInfo implements Serializable {
}
