/*
 * Holds the PIM app's persona policy as public fields, most with a getter and setter, plus two
 * nested value types for the lists of extra mail accounts and logon-hour windows. The field
 * initializers are the defaults: a key the policy leaves out keeps its initializer, so an empty
 * policy yields the -1 timeouts, the true notification, conversation and autodiscover flags, and
 * the "no" certificate strings. getPayloadIdentifiersToParse names the single payload to read, and
 * the two @PolicyObjectType annotations name the element classes of the list fields. The nested
 * types compare by value across all their fields, so lists of them can be compared whole.
 */
package com.zalrenex.maas360.android.apppolicy.models;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import unnamed.PolicyObjectType;

/**
 * The PIM app's persona policy: the mail, calendar, directory and security settings the
 * administrator gives the app. A setting the policy leaves out keeps the default PimAppPolicy
 * starts from.
 */
public class PIMPersona extends BasePersona {

    /**
     * The payload of the persona policy that holds the PIM app's settings.
     */
    public static final List<String> PAYLOAD_IDENTIFIERS = Arrays.asList("com.zalrenex.maas360.android.pim");

    /**
     * Booleans without an initializer start false, so a policy that leaves these keys out gets
     * false for them.
     */
    public boolean secureEmailEnabled;
    public boolean secureChatEnabled;
    /**
     * These three flags, with useAutodiscover below, are the only booleans here that start true;
     * an omitted key keeps them true, and only an explicit false in the policy turns them off.
     */
    public boolean restrictNotificationsForNewEmailsAndCalendarInvites = true;
    public boolean restrictNotificationsForEventAndTaskReminders = true;
    public boolean showEmailsAsConversations = true;
    public boolean externalLinksInNativeBrowserAllowed;
    public boolean useExchangeWebServices;
    public boolean useAutodiscover = true;
    /**
     * Starts null, so a policy that names no server leaves it null.
     */
    public String ewsServer;
    public boolean useDelegateAccess;
    /**
     * Starts as an empty list rather than null, so readers can iterate it when the policy gives no
     * domains; setAllowedDomains can still replace it with null.
     */
    public List<String> allowedDomains = new ArrayList<String>();
    /**
     * Each of these six timeouts starts at -1, so -1 marks a timeout the policy did not set and
     * stays distinct from an explicit 0.
     */
    public int androidEasFirstConnectionTimeOut = -1;
    public int androidEasInitialFolderSyncTimeOut = -1;
    public int androidEasSendMailTimeOut = -1;
    public int androidEasDefaultMailOpsTimeOut = -1;
    public int androidEwsFirstConnectionTimeOut = -1;
    public int androidEwsDefaultMailOpsTimeOut = -1;
    /**
     * Both lists are held as one string each, exactly as the policy gives them and not split into
     * entries.
     */
    public String intranetAllowedList;
    public String intranetBlockedList;
    /**
     * The annotation names AdditionalMailAccount as the element class to build for this list; keep
     * it in step with the list's type argument if either changes.
     */
    @PolicyObjectType(AdditionalMailAccount.class)
    public List<AdditionalMailAccount> additionalMailAccounts = new ArrayList<AdditionalMailAccount>();
    public boolean ldapLookupEnabled;
    public String ldapPublicUrl;
    /**
     * The port is held as text, so a caller has to parse it to a number itself and handle a value
     * that does not parse.
     */
    public String ldapPort;
    public String ldapDistinguishedName;
    public String ldapCertAttributeName;
    /**
     * Starts at -1 like the mail timeouts above, marking a timeout the policy did not set.
     */
    public int androidLdapCertLookupTimeout = -1;
    /**
     * These two ints have no initializer, so an omitted key leaves them 0 rather than -1, unlike
     * the timeouts; 0 here cannot be told apart from an explicit 0.
     */
    public int ldapLookUpPreference;
    public int smimePublicCertExpiryDays;
    public boolean externalDomainBlockImages;
    public String restrictRemoteImagesType;
    public boolean externalDomainWarnAttachment;
    /**
     * The prefix text and where it goes are two separate strings, both null until the policy sets
     * them.
     */
    public String externalDomainPrefix;
    public String externalDomainPrefixLocation;
    public String allowedDomainsForEmailImages;
    /**
     * Meeting hosts are held as the policy gives them, one string each and not split into hosts.
     */
    public String calSkypeMeetingURLHost;
    public String calOtherMeetingURLHosts;
    /**
     * Starts false; logonHoursSettingType and configuredLogonHours are filled independently of it,
     * so this flag is what says whether they apply.
     */
    public boolean logonHoursEnabled;
    /**
     * Starts at -1, so a policy that turns logon hours on without a setting type still leaves -1
     * here.
     */
    public int logonHoursSettingType = -1;
    /**
     * Names ConfiguredLogonHours as the element class for this list, just as the annotation on
     * additionalMailAccounts does.
     */
    @PolicyObjectType(ConfiguredLogonHours.class)
    public List<ConfiguredLogonHours> configuredLogonHours = new ArrayList<ConfiguredLogonHours>();
    /**
     * Each AdditionalMailAccount carries its own useAzureSSO, azureClientId and
     * azureResourceEndpoint; this class keeps the two sets separate and merges neither into the
     * other.
     */
    public boolean useAzureSSO;
    public String azureClientId;
    public String azureResourceEndpoint;
    /** OAuth to the mail server, with MSAL as its library and extra headers ("Name: value") for its token requests */
    public boolean oauthEnabled;
    public boolean useMsal;
    /**
     * Starts empty; getAuthHeaders returns this same list object, so a caller that adds to it
     * changes the persona's headers.
     */
    public List<String> authHeaders = new ArrayList<String>();
    public String restrictEmailToExternalDomainType;
    /**
     * Starts at 0 when the policy leaves the key out.
     */
    public int defaultStartDayOfWeek;
    public List<String> reportPhishingEmailAddresses = new ArrayList<String>();
    /**
     * Starts at 1, not 0, when the policy leaves the key out.
     */
    public int reportPhishingMailAs = 1;
    /**
     * The two certificate settings are strings, not booleans, and start as "no"; compare them with
     * equals, since == would miss an equal string parsed from the policy.
     */
    public String disablePrimaryMailboxPasswordWithCert = "no";
    public String disableSecondaryMailboxPasswordWithCert = "no";
    /**
     * These three modes start null when the policy leaves them out, so comparisons should call
     * equals on a constant rather than on the field to avoid a NullPointerException.
     */
    public String domainListModeInAttachmentForwarding;
    public String domainListModeForEmails;
    public String domainListModeForEmailImages;

    /**
     * Every PIMPersona returns the one static list, so the parser reads the same single payload
     * for each instance.
     */
    @Override
    public List<String> getPayloadIdentifiersToParse() {
        // Arrays.asList gives a fixed-size list: add or remove on it throws
        // UnsupportedOperationException, and set would change it for every PIMPersona since all
        // share it.
        return PAYLOAD_IDENTIFIERS;
    }

    /**
     * The accessors below read and write the public fields directly with no checks, so a setter
     * accepts any value, null or out of range.
     */
    public boolean isSecureEmailEnabled() {
        return secureEmailEnabled;
    }

    public void setSecureEmailEnabled(boolean secureEmailEnabled) {
        this.secureEmailEnabled = secureEmailEnabled;
    }

    public boolean isSecureChatEnabled() {
        return secureChatEnabled;
    }

    public void setSecureChatEnabled(boolean secureChatEnabled) {
        this.secureChatEnabled = secureChatEnabled;
    }

    public boolean isRestrictNotificationsForNewEmailsAndCalendarInvites() {
        return restrictNotificationsForNewEmailsAndCalendarInvites;
    }

    public void setRestrictNotificationsForNewEmailsAndCalendarInvites(boolean restrictNotificationsForNewEmailsAndCalendarInvites) {
        this.restrictNotificationsForNewEmailsAndCalendarInvites = restrictNotificationsForNewEmailsAndCalendarInvites;
    }

    public boolean isRestrictNotificationsForEventAndTaskReminders() {
        return restrictNotificationsForEventAndTaskReminders;
    }

    public void setRestrictNotificationsForEventAndTaskReminders(boolean restrictNotificationsForEventAndTaskReminders) {
        this.restrictNotificationsForEventAndTaskReminders = restrictNotificationsForEventAndTaskReminders;
    }

    public boolean isShowEmailsAsConversations() {
        return showEmailsAsConversations;
    }

    public void setShowEmailsAsConversations(boolean showEmailsAsConversations) {
        this.showEmailsAsConversations = showEmailsAsConversations;
    }

    public boolean isExternalLinksInNativeBrowserAllowed() {
        return externalLinksInNativeBrowserAllowed;
    }

    public void setExternalLinksInNativeBrowserAllowed(boolean externalLinksInNativeBrowserAllowed) {
        this.externalLinksInNativeBrowserAllowed = externalLinksInNativeBrowserAllowed;
    }

    public boolean isUseExchangeWebServices() {
        return useExchangeWebServices;
    }

    public void setUseExchangeWebServices(boolean useExchangeWebServices) {
        this.useExchangeWebServices = useExchangeWebServices;
    }

    public boolean isUseAutodiscover() {
        return useAutodiscover;
    }

    public void setUseAutodiscover(boolean useAutodiscover) {
        this.useAutodiscover = useAutodiscover;
    }

    public String getEwsServer() {
        return ewsServer;
    }

    public void setEwsServer(String ewsServer) {
        this.ewsServer = ewsServer;
    }

    public boolean isUseDelegateAccess() {
        return useDelegateAccess;
    }

    public void setUseDelegateAccess(boolean useDelegateAccess) {
        this.useDelegateAccess = useDelegateAccess;
    }

    /**
     * Returns the field itself, not a copy, so changes a caller makes to the list are changes to
     * this persona.
     */
    public List<String> getAllowedDomains() {
        return allowedDomains;
    }

    /**
     * Stores the given reference without copying; passing null replaces the empty default, after
     * which getAllowedDomains returns null.
     */
    public void setAllowedDomains(List<String> allowedDomains) {
        this.allowedDomains = allowedDomains;
    }

    public int getAndroidEasFirstConnectionTimeOut() {
        return androidEasFirstConnectionTimeOut;
    }

    public void setAndroidEasFirstConnectionTimeOut(int androidEasFirstConnectionTimeOut) {
        this.androidEasFirstConnectionTimeOut = androidEasFirstConnectionTimeOut;
    }

    public int getAndroidEasInitialFolderSyncTimeOut() {
        return androidEasInitialFolderSyncTimeOut;
    }

    public void setAndroidEasInitialFolderSyncTimeOut(int androidEasInitialFolderSyncTimeOut) {
        this.androidEasInitialFolderSyncTimeOut = androidEasInitialFolderSyncTimeOut;
    }

    public int getAndroidEasSendMailTimeOut() {
        return androidEasSendMailTimeOut;
    }

    public void setAndroidEasSendMailTimeOut(int androidEasSendMailTimeOut) {
        this.androidEasSendMailTimeOut = androidEasSendMailTimeOut;
    }

    public int getAndroidEasDefaultMailOpsTimeOut() {
        return androidEasDefaultMailOpsTimeOut;
    }

    public void setAndroidEasDefaultMailOpsTimeOut(int androidEasDefaultMailOpsTimeOut) {
        this.androidEasDefaultMailOpsTimeOut = androidEasDefaultMailOpsTimeOut;
    }

    public int getAndroidEwsFirstConnectionTimeOut() {
        return androidEwsFirstConnectionTimeOut;
    }

    public void setAndroidEwsFirstConnectionTimeOut(int androidEwsFirstConnectionTimeOut) {
        this.androidEwsFirstConnectionTimeOut = androidEwsFirstConnectionTimeOut;
    }

    public int getAndroidEwsDefaultMailOpsTimeOut() {
        return androidEwsDefaultMailOpsTimeOut;
    }

    public void setAndroidEwsDefaultMailOpsTimeOut(int androidEwsDefaultMailOpsTimeOut) {
        this.androidEwsDefaultMailOpsTimeOut = androidEwsDefaultMailOpsTimeOut;
    }

    public String getIntranetAllowedList() {
        return intranetAllowedList;
    }

    public void setIntranetAllowedList(String intranetAllowedList) {
        this.intranetAllowedList = intranetAllowedList;
    }

    public String getIntranetBlockedList() {
        return intranetBlockedList;
    }

    public void setIntranetBlockedList(String intranetBlockedList) {
        this.intranetBlockedList = intranetBlockedList;
    }

    /**
     * Returns the live list whose elements are mutable accounts, so editing one edits this
     * persona; clone an account to work on a copy.
     */
    public List<AdditionalMailAccount> getAdditionalMailAccounts() {
        return additionalMailAccounts;
    }

    /**
     * Keeps the caller's list as is, so later changes the caller makes to it show up here.
     */
    public void setAdditionalMailAccounts(List<AdditionalMailAccount> additionalMailAccounts) {
        this.additionalMailAccounts = additionalMailAccounts;
    }

    public boolean isLdapLookupEnabled() {
        return ldapLookupEnabled;
    }

    public void setLdapLookupEnabled(boolean ldapLookupEnabled) {
        this.ldapLookupEnabled = ldapLookupEnabled;
    }

    public String getLdapPublicUrl() {
        return ldapPublicUrl;
    }

    public void setLdapPublicUrl(String ldapPublicUrl) {
        this.ldapPublicUrl = ldapPublicUrl;
    }

    public String getLdapPort() {
        return ldapPort;
    }

    public void setLdapPort(String ldapPort) {
        this.ldapPort = ldapPort;
    }

    public String getLdapDistinguishedName() {
        return ldapDistinguishedName;
    }

    public void setLdapDistinguishedName(String ldapDistinguishedName) {
        this.ldapDistinguishedName = ldapDistinguishedName;
    }

    public String getLdapCertAttributeName() {
        return ldapCertAttributeName;
    }

    public void setLdapCertAttributeName(String ldapCertAttributeName) {
        this.ldapCertAttributeName = ldapCertAttributeName;
    }

    public int getAndroidLdapCertLookupTimeout() {
        return androidLdapCertLookupTimeout;
    }

    public void setAndroidLdapCertLookupTimeout(int androidLdapCertLookupTimeout) {
        this.androidLdapCertLookupTimeout = androidLdapCertLookupTimeout;
    }

    public int getLdapLookUpPreference() {
        return ldapLookUpPreference;
    }

    public void setLdapLookUpPreference(int ldapLookUpPreference) {
        this.ldapLookUpPreference = ldapLookUpPreference;
    }

    public int getSmimePublicCertExpiryDays() {
        return smimePublicCertExpiryDays;
    }

    public void setSmimePublicCertExpiryDays(int smimePublicCertExpiryDays) {
        this.smimePublicCertExpiryDays = smimePublicCertExpiryDays;
    }

    public boolean isExternalDomainBlockImages() {
        return externalDomainBlockImages;
    }

    public void setExternalDomainBlockImages(boolean externalDomainBlockImages) {
        this.externalDomainBlockImages = externalDomainBlockImages;
    }

    public String getRestrictRemoteImagesType() {
        return restrictRemoteImagesType;
    }

    public void setRestrictRemoteImagesType(String restrictRemoteImagesType) {
        this.restrictRemoteImagesType = restrictRemoteImagesType;
    }

    public boolean isExternalDomainWarnAttachment() {
        return externalDomainWarnAttachment;
    }

    public void setExternalDomainWarnAttachment(boolean externalDomainWarnAttachment) {
        this.externalDomainWarnAttachment = externalDomainWarnAttachment;
    }

    public String getExternalDomainPrefix() {
        return externalDomainPrefix;
    }

    public void setExternalDomainPrefix(String externalDomainPrefix) {
        this.externalDomainPrefix = externalDomainPrefix;
    }

    public String getExternalDomainPrefixLocation() {
        return externalDomainPrefixLocation;
    }

    public void setExternalDomainPrefixLocation(String externalDomainPrefixLocation) {
        this.externalDomainPrefixLocation = externalDomainPrefixLocation;
    }

    public String getAllowedDomainsForEmailImages() {
        return allowedDomainsForEmailImages;
    }

    public void setAllowedDomainsForEmailImages(String allowedDomainsForEmailImages) {
        this.allowedDomainsForEmailImages = allowedDomainsForEmailImages;
    }

    public String getCalSkypeMeetingURLHost() {
        return calSkypeMeetingURLHost;
    }

    public void setCalSkypeMeetingURLHost(String calSkypeMeetingURLHost) {
        this.calSkypeMeetingURLHost = calSkypeMeetingURLHost;
    }

    public String getCalOtherMeetingURLHosts() {
        return calOtherMeetingURLHosts;
    }

    public void setCalOtherMeetingURLHosts(String calOtherMeetingURLHosts) {
        this.calOtherMeetingURLHosts = calOtherMeetingURLHosts;
    }

    public boolean isLogonHoursEnabled() {
        return logonHoursEnabled;
    }

    public void setLogonHoursEnabled(boolean logonHoursEnabled) {
        this.logonHoursEnabled = logonHoursEnabled;
    }

    public int getLogonHoursSettingType() {
        return logonHoursSettingType;
    }

    public void setLogonHoursSettingType(int logonHoursSettingType) {
        this.logonHoursSettingType = logonHoursSettingType;
    }

    /**
     * Returns the live list, as getAdditionalMailAccounts does; changes to it change this persona.
     */
    public List<ConfiguredLogonHours> getConfiguredLogonHours() {
        return configuredLogonHours;
    }

    /**
     * Passing null replaces the empty default list with null.
     */
    public void setConfiguredLogonHours(List<ConfiguredLogonHours> configuredLogonHours) {
        this.configuredLogonHours = configuredLogonHours;
    }

    public boolean isUseAzureSSO() {
        return useAzureSSO;
    }

    public void setUseAzureSSO(boolean useAzureSSO) {
        this.useAzureSSO = useAzureSSO;
    }

    public String getAzureClientId() {
        return azureClientId;
    }

    public void setAzureClientId(String azureClientId) {
        this.azureClientId = azureClientId;
    }

    public String getAzureResourceEndpoint() {
        return azureResourceEndpoint;
    }

    public boolean isOauthEnabled() {
        return oauthEnabled;
    }

    public boolean isUseMsal() {
        return useMsal;
    }

    public List<String> getAuthHeaders() {
        return authHeaders;
    }

    public void setAzureResourceEndpoint(String azureResourceEndpoint) {
        this.azureResourceEndpoint = azureResourceEndpoint;
    }

    public String getRestrictEmailToExternalDomainType() {
        return restrictEmailToExternalDomainType;
    }

    public void setRestrictEmailToExternalDomainType(String restrictEmailToExternalDomainType) {
        this.restrictEmailToExternalDomainType = restrictEmailToExternalDomainType;
    }

    public int getDefaultStartDayOfWeek() {
        return defaultStartDayOfWeek;
    }

    public void setDefaultStartDayOfWeek(int defaultStartDayOfWeek) {
        this.defaultStartDayOfWeek = defaultStartDayOfWeek;
    }

    /**
     * Returns the live list of addresses, empty unless the policy supplied some.
     */
    public List<String> getReportPhishingEmailAddresses() {
        return reportPhishingEmailAddresses;
    }

    public void setReportPhishingEmailAddresses(List<String> reportPhishingEmailAddresses) {
        this.reportPhishingEmailAddresses = reportPhishingEmailAddresses;
    }

    public int getReportPhishingMailAs() {
        return reportPhishingMailAs;
    }

    public void setReportPhishingMailAs(int reportPhishingMailAs) {
        this.reportPhishingMailAs = reportPhishingMailAs;
    }

    public String getDisablePrimaryMailboxPasswordWithCert() {
        return disablePrimaryMailboxPasswordWithCert;
    }

    public void setDisablePrimaryMailboxPasswordWithCert(String disablePrimaryMailboxPasswordWithCert) {
        this.disablePrimaryMailboxPasswordWithCert = disablePrimaryMailboxPasswordWithCert;
    }

    public String getDisableSecondaryMailboxPasswordWithCert() {
        return disableSecondaryMailboxPasswordWithCert;
    }

    public void setDisableSecondaryMailboxPasswordWithCert(String disableSecondaryMailboxPasswordWithCert) {
        this.disableSecondaryMailboxPasswordWithCert = disableSecondaryMailboxPasswordWithCert;
    }

    public String getDomainListModeInAttachmentForwarding() {
        return domainListModeInAttachmentForwarding;
    }

    public void setDomainListModeInAttachmentForwarding(String domainListModeInAttachmentForwarding) {
        this.domainListModeInAttachmentForwarding = domainListModeInAttachmentForwarding;
    }

    public String getDomainListModeForEmails() {
        return domainListModeForEmails;
    }

    public void setDomainListModeForEmails(String domainListModeForEmails) {
        this.domainListModeForEmails = domainListModeForEmails;
    }

    public String getDomainListModeForEmailImages() {
        return domainListModeForEmailImages;
    }

    public void setDomainListModeForEmailImages(String domainListModeForEmailImages) {
        this.domainListModeForEmailImages = domainListModeForEmailImages;
    }

    /**
     * A further mail account the policy configures besides the primary one. An account without an
     * email address is generic: it matches any address.
     */
    public static class AdditionalMailAccount implements Cloneable {

        /**
         * Every field starts null or false; an account holds only what the policy set for it.
         */
        public String displayName;
        public String emailAddress;
        public String host;
        public boolean ssl;
        public String userName;
        public String userDomain;
        /**
         * Held as text and read by isCertAuth, which matches only the exact string "CERTIFICATE".
         */
        public String authType;
        public String idCertMail;
        public boolean useExchangeWebServices;
        public boolean useDelegateAccess;
        public boolean useAzureSSO;
        public String azureClientId;
        public String azureResourceEndpoint;

        /**
         * TextUtils.isEmpty is true for both null and "", so an account whose address was never
         * set and one set to an empty string are both generic.
         */
        public boolean isGeneric() {
            return TextUtils.isEmpty(emailAddress);
        }

        /**
         * Only the authentication type "CERTIFICATE" signs in with a client certificate.
         */
        public boolean isCertAuth() {
            // Calling equals on the constant makes a null authType give false instead of throwing;
            // the match is case-sensitive, so "certificate" does not count.
            return "CERTIFICATE".equals(authType);
        }

        /**
         * Returns Object.clone's field-by-field copy with the covariant type, so callers need no
         * cast; every field is a String or primitive and Strings cannot change, so the copy shares
         * no mutable state with the original.
         */
        @Override
        public AdditionalMailAccount clone() {
            try {
                return (AdditionalMailAccount) super.clone();
            } catch (CloneNotSupportedException e) {
                // The class implements Cloneable, so Object.clone does not throw here; the
                // AssertionError only wraps the checked exception the signature forces the code to
                // catch.
                throw new AssertionError(e);
            }
        }

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public String getEmailAddress() {
            return emailAddress;
        }

        public void setEmailAddress(String emailAddress) {
            this.emailAddress = emailAddress;
        }

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public boolean isSsl() {
            return ssl;
        }

        public void setSsl(boolean ssl) {
            this.ssl = ssl;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getUserDomain() {
            return userDomain;
        }

        public void setUserDomain(String userDomain) {
            this.userDomain = userDomain;
        }

        public String getAuthType() {
            return authType;
        }

        public void setAuthType(String authType) {
            this.authType = authType;
        }

        public String getIdCertMail() {
            return idCertMail;
        }

        public void setIdCertMail(String idCertMail) {
            this.idCertMail = idCertMail;
        }

        public boolean isUseExchangeWebServices() {
            return useExchangeWebServices;
        }

        public void setUseExchangeWebServices(boolean useExchangeWebServices) {
            this.useExchangeWebServices = useExchangeWebServices;
        }

        public boolean isUseDelegateAccess() {
            return useDelegateAccess;
        }

        public void setUseDelegateAccess(boolean useDelegateAccess) {
            this.useDelegateAccess = useDelegateAccess;
        }

        public boolean isUseAzureSSO() {
            return useAzureSSO;
        }

        public void setUseAzureSSO(boolean useAzureSSO) {
            this.useAzureSSO = useAzureSSO;
        }

        public String getAzureClientId() {
            return azureClientId;
        }

        public void setAzureClientId(String azureClientId) {
            this.azureClientId = azureClientId;
        }

        public String getAzureResourceEndpoint() {
            return azureResourceEndpoint;
        }

        public void setAzureResourceEndpoint(String azureResourceEndpoint) {
            this.azureResourceEndpoint = azureResourceEndpoint;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            // instanceof makes null compare unequal and lets a subclass instance equal a base
            // instance with the same fields.
            if (!(obj instanceof AdditionalMailAccount)) return false;
            AdditionalMailAccount other = (AdditionalMailAccount) obj;
            // Compares all thirteen fields; EqualsBuilder treats two null Strings as equal, so two
            // accounts built from the same sparse policy entry match.
            return new EqualsBuilder()
                    .append(displayName, other.displayName)
                    .append(emailAddress, other.emailAddress)
                    .append(host, other.host)
                    .append(ssl, other.ssl)
                    .append(userName, other.userName)
                    .append(userDomain, other.userDomain)
                    .append(authType, other.authType)
                    .append(idCertMail, other.idCertMail)
                    .append(useExchangeWebServices, other.useExchangeWebServices)
                    .append(useDelegateAccess, other.useDelegateAccess)
                    .append(useAzureSSO, other.useAzureSSO)
                    .append(azureClientId, other.azureClientId)
                    .append(azureResourceEndpoint, other.azureResourceEndpoint).isEquals();
        }

        @Override
        public int hashCode() {
            // Hashes the same thirteen fields as equals, so equal accounts get equal hashes and
            // work as HashMap keys or HashSet members while unchanged; HashCodeBuilder needs two
            // odd seeds, and 17 and 31 are.
            return new HashCodeBuilder(17, 31).append(displayName).append(emailAddress).append(host).append(ssl).append(userName).append(userDomain).append(authType).append(idCertMail).append(useExchangeWebServices).append(useDelegateAccess).append(useAzureSSO).append(azureClientId).append(azureResourceEndpoint).toHashCode();
        }

        @Override
        public String toString() {
            return "AdditionalMailAccount[" + emailAddress + ", " + userDomain + "\\" + userName + "@" + host + "]";
        }
    }

    /**
     * Hours of one day of the week in which the user may reach the mail server: the day (0 is
     * Sunday) and the start and end hour.
     */
    public static class ConfiguredLogonHours {

        /**
         * Plain ints with no checks: nothing here keeps the day within 0 to 6 or the start before
         * the end.
         */
        public int dayOfWeek;
        public int startTimeOfDay;
        public int endTimeOfDay;

        public int getDayOfWeek() {
            return dayOfWeek;
        }

        public void setDayOfWeek(int dayOfWeek) {
            this.dayOfWeek = dayOfWeek;
        }

        public int getStartTimeOfDay() {
            return startTimeOfDay;
        }

        public void setStartTimeOfDay(int startTimeOfDay) {
            this.startTimeOfDay = startTimeOfDay;
        }

        public int getEndTimeOfDay() {
            return endTimeOfDay;
        }

        public void setEndTimeOfDay(int endTimeOfDay) {
            this.endTimeOfDay = endTimeOfDay;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof ConfiguredLogonHours)) return false;
            ConfiguredLogonHours other = (ConfiguredLogonHours) obj;
            // Equal when day, start and end all match, so two identical windows in the policy list
            // compare equal.
            return new EqualsBuilder().append(dayOfWeek, other.dayOfWeek).append(startTimeOfDay, other.startTimeOfDay).append(endTimeOfDay, other.endTimeOfDay).isEquals();
        }

        @Override
        public int hashCode() {
            // Hashes the same three fields as equals, keeping the hash consistent with it.
            return new HashCodeBuilder(17, 31).append(dayOfWeek).append(startTimeOfDay).append(endTimeOfDay).toHashCode();
        }
    }
}
