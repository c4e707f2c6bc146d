package com.zalrenex.maas360.android.ipc.model.v1;

import java.io.Serializable;

/**
 * The enrolled user, as the agent reports them.
 */
public class MaaS360UserInfo implements Serializable {
}
