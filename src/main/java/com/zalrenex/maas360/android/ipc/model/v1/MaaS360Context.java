package com.zalrenex.maas360.android.ipc.model.v1;

import java.io.Serializable;

/**
 * The agent's context of this device: enrolment and user.
 */
public class MaaS360Context implements Serializable {
}
