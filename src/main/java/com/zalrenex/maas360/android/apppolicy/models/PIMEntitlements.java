package com.zalrenex.maas360.android.apppolicy.models;

/**
 * The features the customer's licence entitles the PIM app to, as the agent lists them.
 */
public class PIMEntitlements {

    public boolean secureChatEnabled;

    public boolean isSecureChatEnabled() {
        return secureChatEnabled;
    }

    public void setSecureChatEnabled(boolean secureChatEnabled) {
        this.secureChatEnabled = secureChatEnabled;
    }
}
