package com.zalrenex.maas360.android.apppolicy.models;

import java.util.HashMap;
import java.util.List;

/**
 * A persona policy as the agent hands it over: its name and version, and the settings of the
 * payloads the app reads. PolicyParser fills the fields through their setters, by plist key.
 */
public abstract class BasePersona {

    public String policyName;
    public int policyVersion;
    /**
     * The advanced settings of the payload, by name, as given.
     */
    public HashMap<String, String> advancedSettingsMap = new HashMap<String, String>();

    /**
     * The force-upgrade settings of the app: the lowest version (code) the app may run with, whether
     * the user may put the upgrade off, whether putting it off counts in days rather than hours, and
     * the message (Base64 HTML) the prompt shows. 0 asks for no version.
     */
    public int minimumAppVersion;
    public boolean allowUpgradeCancel;
    public boolean pureSoftBlockMode;
    public String upgradeMessage;

    /**
     * @return the PayloadIdentifier values of the payloads this persona is read from
     */
    public abstract List<String> getPayloadIdentifiersToParse();

    public String getPolicyName() {
        return policyName;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    public int getPolicyVersion() {
        return policyVersion;
    }

    public void setPolicyVersion(int policyVersion) {
        this.policyVersion = policyVersion;
    }

    public HashMap<String, String> getAdvancedSettingsMap() {
        return advancedSettingsMap;
    }

    public void setAdvancedSettingsMap(HashMap<String, String> advancedSettingsMap) {
        this.advancedSettingsMap = advancedSettingsMap;
    }

    public int getMinimumAppVersion() {
        return minimumAppVersion;
    }

    public void setMinimumAppVersion(int minimumAppVersion) {
        this.minimumAppVersion = minimumAppVersion;
    }

    public boolean isAllowUpgradeCancel() {
        return allowUpgradeCancel;
    }

    public void setAllowUpgradeCancel(boolean allowUpgradeCancel) {
        this.allowUpgradeCancel = allowUpgradeCancel;
    }

    public boolean isPureSoftBlockMode() {
        return pureSoftBlockMode;
    }

    public void setPureSoftBlockMode(boolean pureSoftBlockMode) {
        this.pureSoftBlockMode = pureSoftBlockMode;
    }

    public String getUpgradeMessage() {
        return upgradeMessage;
    }

    public void setUpgradeMessage(String upgradeMessage) {
        this.upgradeMessage = upgradeMessage;
    }
}
