/*
 * Stands in for the agent's IPC parcel of a request to prompt the user for a website's credentials (the agent is
 * not rebuilt).
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import java.io.Serializable;

public class MaaS360WebSiteCredPromptParam implements Serializable {

    public final String host;
    public final int port;
    public final String username;
    public final String promptMessage;
    public final String credentialKey;
    public final int promptFlags;

    public MaaS360WebSiteCredPromptParam(String host, int port, String username, String promptMessage,
            String credentialKey, int promptFlags) {
        this.host = host;
        this.port = port;
        this.username = username;
        this.promptMessage = promptMessage;
        this.credentialKey = credentialKey;
        this.promptFlags = promptFlags;
    }
}
