/*
 * Stands in for the agent's IPC parcel of its IPC encryption: the key and salt from which both sides derive the key
 * of the command bundles (the agent is not rebuilt).
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import java.io.Serializable;

public class MaaS360IPCEncryptionInfo implements Serializable {

    public final String key;
    public final String salt;

    public MaaS360IPCEncryptionInfo(String key, String salt) {
        this.key = key;
        this.salt = salt;
    }

    public String getKey() {
        return key;
    }

    public String getSalt() {
        return salt;
    }
}
