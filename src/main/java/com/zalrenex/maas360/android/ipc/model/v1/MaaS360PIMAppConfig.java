/*
 * A serializable holder of settings with public mutable fields and plain getters. Nothing here
 * fills or checks the fields, so each starts at the Java default: null for the strings, the array
 * and the policy, false for the flags.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import java.io.Serializable;

import unnamed.UntrustedCertPolicy;

/**
 * The PIM app's configuration that the agent hands over: phishing reporting, the handling of
 * untrusted mail server certificates, and the branded title.
 */
public class MaaS360PIMAppConfig implements Serializable {

    /**
     * The administrators' addresses; null until set, so a caller must handle null as well as an
     * empty array.
     */
    public String[] emailPhishingAdminEmails;
    public String emailPhishingCoaLabel;
    public String emailPhishingIndicatorLabel;
    public String emailPhishingPolicyId;
    public String emailPhishingPolicyVersion;
    /**
     * All three phishing flags start false, so phishing reporting is off until it is set.
     */
    public boolean emailPhishingEnabled;
    public boolean emailPhishingShouldNotifyAdmin;
    public boolean emailPhishingShouldNotifyUser;
    /**
     * Null unless it is set.
     */
    public UntrustedCertPolicy untrustedCertHandlingConfig;
    /**
     * Starts false, so validation of the server certificate is not asked for unless set.
     */
    public boolean validateEmailServerCertificate;
    /**
     * Both branded titles are null unless set.
     */
    public String brandedEmailTitle;
    public String brandedContactsTitle;

    public String[] getEmailPhishingAdminEmails() {
        return emailPhishingAdminEmails;
    }

    public String getEmailPhishingCoaLabel() {
        return emailPhishingCoaLabel;
    }

    public String getEmailPhishingIndicatorLabel() {
        return emailPhishingIndicatorLabel;
    }

    public String getEmailPhishingPolicyId() {
        return emailPhishingPolicyId;
    }

    public String getEmailPhishingPolicyVersion() {
        return emailPhishingPolicyVersion;
    }

    public boolean isEmailPhishingEnabled() {
        return emailPhishingEnabled;
    }

    public boolean isEmailPhishingShouldNotifyAdmin() {
        return emailPhishingShouldNotifyAdmin;
    }

    public boolean isEmailPhishingShouldNotifyUser() {
        return emailPhishingShouldNotifyUser;
    }

    public UntrustedCertPolicy getUntrustedCertHandlingConfig() {
        return untrustedCertHandlingConfig;
    }

    public boolean shouldValidateEmailServerCertificate() {
        return validateEmailServerCertificate;
    }

    public String getBrandedEmailTitle() {
        return brandedEmailTitle;
    }

    public String getBrandedContactsTitle() {
        return brandedContactsTitle;
    }
}
