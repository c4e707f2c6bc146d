/*
 * Holds the app-policy settings that every persona-based policy shares. Reading the policy is left
 * to subclasses through populate, while populateBase takes already parsed persona, entitlement and
 * device-policy objects. initialize sets each shared field to its default, and populateBase then
 * overwrites name, version and upgrade values only where a persona was read.
 * forceUpgradePolicyLoaded keeps the flag passed to initialize, and populateBase never changes it.
 */
package unnamed;

import android.content.Context;

import com.zalrenex.maas360.android.apppolicy.models.BasePersona;
import com.zalrenex.maas360.android.apppolicy.models.PIMEntitlements;
import com.zalrenex.maas360.android.apppolicy.models.PIMMDM;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.xml.sax.SAXException;

/**
 * The part of an app policy that every first-party app shares: which persona policy it was read
 * from and, when asked for, the force-upgrade settings.
 */
public abstract class BasePolicy {

    /**
     * Tag under which populateBase writes its log line.
     */
    public static final String TAG = "BasePolicy";

    public String policyName;
    public int policyVersion;
    public boolean entitlementsParsed;

    public boolean forceUpgradePolicyLoaded;
    public int minimumAppVersion;
    public boolean allowUpgradeCancel;
    public boolean pureSoftBlockMode;
    public String upgradeMessage;

    /**
     * Reads this app's policy; the declared exceptions cover I/O, cipher, XML parsing and SDK
     * activation failures, and loadForceUpgradePolicy says whether the upgrade settings are
     * wanted.
     */
    public abstract void populate(Context context, boolean loadForceUpgradePolicy) throws IOException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, ParserConfigurationException, SAXException, MaaS360SDKNotActivatedException;

    public abstract boolean isPimPersonaEnabled();

    public abstract boolean isPimMdmEnabled();

    /**
     * Resets the shared settings to their defaults: no persona read, no upgrade asked for.
     */
    public void initialize(boolean loadForceUpgradePolicy) throws MaaS360SDKNotActivatedException {
        policyName = null;
        policyVersion = 0;
        entitlementsParsed = false;
        // Unlike the other fields this takes the caller's request rather than a fixed default,
        // e.g. initialize(true) leaves it true while minimumAppVersion is still 0.
        forceUpgradePolicyLoaded = loadForceUpgradePolicy;
        minimumAppVersion = 0;
        allowUpgradeCancel = false;
        pureSoftBlockMode = false;
        upgradeMessage = null;
    }

    /**
     * Takes the shared settings from what the parsers read.
     */
    public void populateBase(Context context, PIMEntitlements entitlements, BasePersona persona, PIMMDM mdm,
            boolean entitlementsParsed, boolean readPersona, boolean readMdm, boolean loadForceUpgradePolicy) {
        this.entitlementsParsed = entitlementsParsed;
        // Both the flag and a non-null persona are needed; otherwise name, version and upgrade
        // values keep what they held, such as the defaults from initialize.
        if (readPersona && persona != null) {
            policyName = persona.getPolicyName();
            policyVersion = persona.getPolicyVersion();
            // This flag is separate from the one initialize stored, so passing false here leaves
            // the upgrade fields untouched.
            if (loadForceUpgradePolicy) {
                minimumAppVersion = persona.getMinimumAppVersion();
                allowUpgradeCancel = persona.isAllowUpgradeCancel();
                pureSoftBlockMode = persona.isPureSoftBlockMode();
                upgradeMessage = persona.getUpgradeMessage();
            }
        }
        // The line is written even when no persona was read, e.g. after initialize it reads
        // "Policy null version 0 read"; the device policy version is added only when readMdm is
        // set and mdm is non-null.
        FileLogger.logInfo(TAG, "Policy " + policyName + " version " + policyVersion + " read"
                + (readMdm && mdm != null ? " with device policy " + mdm.getPolicyVersion() : ""));
    }

    public String getPolicyName() {
        return policyName;
    }

    public int getPolicyVersion() {
        return policyVersion;
    }

    public boolean isForceUpgradePolicyLoaded() {
        return forceUpgradePolicyLoaded;
    }

    public int getMinimumAppVersion() {
        return minimumAppVersion;
    }

    public boolean isAllowUpgradeCancel() {
        return allowUpgradeCancel;
    }

    public boolean isPureSoftBlockMode() {
        return pureSoftBlockMode;
    }

    public String getUpgradeMessage() {
        return upgradeMessage;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof BasePolicy)) return false;
        BasePolicy other = (BasePolicy) obj;
        // forceUpgradePolicyLoaded and any subclass fields are left out, so policies differing
        // only there compare equal.
        return new EqualsBuilder().append(policyName, other.policyName).append(policyVersion, other.policyVersion)
                .append(entitlementsParsed, other.entitlementsParsed)
                .append(minimumAppVersion, other.minimumAppVersion).append(allowUpgradeCancel, other.allowUpgradeCancel)
                .append(pureSoftBlockMode, other.pureSoftBlockMode).append(upgradeMessage, other.upgradeMessage)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Built from the same fields as equals, so equal policies hash alike.
        return new HashCodeBuilder(17, 31).append(policyName).append(policyVersion).append(entitlementsParsed)
                .append(minimumAppVersion).append(allowUpgradeCancel).append(pureSoftBlockMode).append(upgradeMessage)
                .toHashCode();
    }
}
