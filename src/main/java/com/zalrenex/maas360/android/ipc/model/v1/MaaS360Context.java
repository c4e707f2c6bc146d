/*
 * Holds the agent's identity values for the user and the device as six final strings, set once by
 * the constructor and read through plain getters. Being Serializable, the whole object can be
 * written out and read back in one step.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import java.io.Serializable;

/**
 * The agent's context of this device: the enrolled user and the device.
 */
public class MaaS360Context implements Serializable {

    public final String upn;
    public final String username;
    public final String domain;
    public final String emailAddress;
    public final String deviceCsn;
    public final String maaS360PackageName;

    /**
     * Each value is stored as given, with no check, so any of them may be null.
     */
    public MaaS360Context(String upn, String username, String domain, String emailAddress, String deviceCsn, String maaS360PackageName) {
        this.upn = upn;
        this.username = username;
        this.domain = domain;
        this.emailAddress = emailAddress;
        this.deviceCsn = deviceCsn;
        this.maaS360PackageName = maaS360PackageName;
    }

    public String getUPN() {
        return upn;
    }

    public String getUsername() {
        return username;
    }

    public String getDomain() {
        return domain;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getDeviceCsn() {
        return deviceCsn;
    }

    public String getMaaS360PackageName() {
        return maaS360PackageName;
    }
}
