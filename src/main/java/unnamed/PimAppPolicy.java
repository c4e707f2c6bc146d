/*
 * Holds mail, calendar and link-handling policy settings layered over BasePolicy and filled from
 * three parsed sources: entitlements, a persona policy and an MDM document. The constructor and
 * populate both call initialize first, which resets most fields to fixed defaults. Populate then
 * parses the sources, passes them to populateBase, and copies persona values into fields, turning
 * comma lists into host patterns or string lists and resolving user placeholders in copies of the
 * additional mail accounts. Getters expose the fields, some deriving booleans from stored mode
 * strings, and equals and hashCode compare those derived values.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zalrenex.maas360.android.apppolicy.models.PIMEntitlements;
import com.zalrenex.maas360.android.apppolicy.models.PIMMDM;
import com.zalrenex.maas360.android.apppolicy.models.PIMPersona;
import com.zalrenex.maas360.android.apppolicy.models.PIMPersona.AdditionalMailAccount;
import com.zalrenex.maas360.android.apppolicy.models.PIMPersona.ConfiguredLogonHours;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.xml.sax.SAXException;

public class PimAppPolicy extends BasePolicy {

	/**
	 * Log tag passed to each FileLogger call in this class.
	 */
	public static final String TAG = "fW";
	/**
	 * Both notification restrictions default to true in initialize, so notifications stay
	 * restricted until populate copies the persona's values.
	 */
	public boolean restrictNotificationsForNewEmailsAndCalendarInvites;
	public boolean restrictNotificationsForEventAndTaskReminders;
	/**
	 * Defaults from initialize: conversation view on, web services off, autodiscover on, no web
	 * services server and delegate access off.
	 */
	public boolean showEmailsAsConversations;
	public boolean useExchangeWebServices;
	public boolean useAutodiscover;
	public String ewsServer;
	public boolean useDelegateAccess;
	/**
	 * Unlike the other flags, appAnalyticsEnabled comes from the SDK state rather than the
	 * persona, and secureChatEnabled is only changed when entitlement parsing succeeds.
	 */
	public boolean appAnalyticsEnabled;
	public boolean secureChatEnabled;
	public List<String> allowedDomains;

	/**
	 * Each timeout is -1 after initialize and keeps that value until populate copies the
	 * persona's.
	 */
	public int androidEasFirstConnectionTimeOut;
	public int androidEasInitialFolderSyncTimeOut;
	public int androidEasSendMailTimeOut;
	public int androidEasDefaultMailOpsTimeOut;

	public int androidEwsFirstConnectionTimeOut;
	public int androidEwsDefaultMailOpsTimeOut;

	/**
	 * Compiled by toPatternList from the persona's comma lists; isIntranetUrl matches a host
	 * against the allowed list first and consults the blocked list only after an allowed match.
	 */
	public List<Pattern> intranetAllowedPatterns;
	public List<Pattern> intranetBlockedPatterns;
	public boolean externalLinksInNativeBrowserAllowed;

	/**
	 * Placeholders are resolved on the clones made by cloneAndResolveAccounts, not on the
	 * persona's own account objects.
	 */
	public List<AdditionalMailAccount> additionalMailAccounts;

	public boolean ldapLookupEnabled;
	public String ldapPublicUrl;
	public String ldapPort;
	public String ldapDistinguishedName;
	public String ldapCertAttributeName;
	/**
	 * -1 after initialize; the other directory lookup settings default to false or null.
	 */
	public int androidLdapCertLookupTimeout;

	/**
	 * Neither this field nor smimePublicCertExpiryDays is reset by initialize, so they hold zero
	 * on a new object until populate copies the persona's values.
	 */
	public int ldapLookUpPreference;

	public int smimePublicCertExpiryDays;

	public boolean externalDomainBlockImages;
	public String restrictRemoteImagesType;
	public boolean externalDomainWarnAttachment;
	/**
	 * Built by splitCommaList, so blank entries between commas survive as empty strings.
	 */
	public List<String> externalDomainPrefixes;
	public String externalDomainPrefixLocation;
	public List<String> allowedDomainsForEmailImages;

	public String calSkypeMeetingUrlHost;
	public String calOtherMeetingUrlHosts;

	/**
	 * Logon hours are off after initialize, with setting type -1 and an empty list of configured
	 * hours.
	 */
	public boolean logonHoursEnabled;
	public int logonHoursSettingType;
	public List<ConfiguredLogonHours> configuredLogonHours;
	public boolean useAzureSso;
	public String azureClientId;
	public String azureResourceEndpoint;
	public boolean oauthEnabled;
	public boolean useMsal;
	/**
	 * Raw "Name: value" lines; getAuthHeaders parses them into a map on each call.
	 */
	public List<String> authHeaders;
	/**
	 * How protected messages (.rpmsg) are opened through the rights management service: its
	 * sign-in authority, whether protected articles open, the embedded sign-in mode and the proxy.
	 * No persona the agent hands over carries them, so they keep the defaults initialize sets.
	 */
	public String rmsAuthority;
	public boolean openRpmsgEnabled;
	public boolean rmsEmbedded;
	public Map<String, String> rmsProxy;

	public String restrictEmailToExternalDomainType;
	/**
	 * 0 after initialize, which getDefaultStartDayOfWeekString maps to null; only 1 to 7 map to a
	 * digit.
	 */
	public int defaultStartDayOfWeek;
	public List<String> reportPhishingEmailAddresses;
	/**
	 * 1 after initialize.
	 */
	public int reportPhishingMailAs;
	/**
	 * Kept as strings, "no" by default; the is...MailboxPasswordDisabledWithCert getters turn them
	 * into booleans by a case-insensitive comparison with "yes".
	 */
	public String disablePrimaryMailboxPasswordWithCert;
	public String disableSecondaryMailboxPasswordWithCert;

	/**
	 * Mode strings, null by default, that the isDisallowedDomains... and
	 * isExternalBlockedDomains... getters compare exactly against fixed values.
	 */
	public String domainListModeInAttachmentForwarding;
	public String domainListModeForEmails;
	public String domainListModeForEmailImages;

	/**
	 * Calls initialize(false) so every field initialize sets holds its default before populate
	 * runs.
	 */
	public PimAppPolicy() throws MaaS360SDKNotActivatedException {
		FileLogger.logDebug(TAG, "Constructor");
		initialize(false);
	}

	public boolean isPimEntitlementsEnabled() {
		// Returns true, so populate always runs the entitlements parser.
		return true;
	}

	@Override
	public boolean isPimPersonaEnabled() {
		// Returns true, so populate always loads the persona policy.
		return true;
	}

	@Override
	public boolean isPimMdmEnabled() {
		// Returns false, so populate skips MdmParser and passes an unfilled PIMMDM to
		// populateBase.
		return false;
	}

	public boolean isExternalLinksInNativeBrowserAllowed() {
		return externalLinksInNativeBrowserAllowed;
	}

	public boolean isExternalDomainWarnAttachment() {
		return externalDomainWarnAttachment;
	}

	/**
	 * Check if the provided URL is intranet or not.
	 *
	 * @param urlToCheck URL to check if intranet or not.
	 * @return boolean indicating whether supplied url is intranet or extranet.
	 */
	public boolean isIntranetUrl(final String urlToCheck) {

		//If empty or null then this would of course be same as extranet.
		if (TextUtils.isEmpty(urlToCheck)) {
			return false;
		}

		//Parse UrlToCheck to extract hostname
		final Uri parseUrl = Uri.parse(urlToCheck);

		// Uri.parse does not validate; a string without scheme and authority, such as
		// "intranet/page", has no host and is reported as not intranet.
		final String parsedHost = parseUrl.getHost();

		if (TextUtils.isEmpty(parsedHost)) {
			return false;
		}

		// Example with allowed "*.corp" and blocked "mail.corp": host "wiki.corp" matches an
		// allowed pattern and no blocked one, so true; "mail.corp" matches both, so false; every
		// host is false while the allowed list is empty.
		boolean allow = false;
		//If whitelisted, then check for blacklist
		for (Pattern allowedPattern : intranetAllowedPatterns) {
			// matches() needs the whole host to fit, so "*.corp" does not accept
			// "wiki.corp.other".
			if (allowedPattern.matcher(parsedHost).matches()) {
				allow = true;
				break;
			}
		}
		//Only if whitelisted, check blacklist
		if (allow) {
			for (Pattern blockedPattern : intranetBlockedPatterns) {
				if (blockedPattern.matcher(parsedHost).matches()) {
					// A blocked match overrides any allowed match.
					return false;
				}
			}
		}

		return allow;
	}

	public boolean isLdapLookupEnabled() {
		return ldapLookupEnabled;
	}

	public boolean isLogonHoursEnabled() {
		return logonHoursEnabled;
	}

	public boolean isRestrictNotificationsForEventAndTaskReminders() {
		return restrictNotificationsForEventAndTaskReminders;
	}

	public boolean isRestrictNotificationsForNewEmailsAndCalendarInvites() {
		return restrictNotificationsForNewEmailsAndCalendarInvites;
	}

	public boolean isSecureChatEnabled() {
		return secureChatEnabled;
	}

	@Override
	public void populate(Context context, boolean loadForceUpgradePolicy) throws IOException,
			InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException, ParserConfigurationException, SAXException, MaaS360SDKNotActivatedException {
		FileLogger.logInfo(TAG, "Populating policy");

		// Resets fields to defaults first, so the fields initialize touches carry nothing over
		// from an earlier populate.
		initialize(loadForceUpgradePolicy);

		final PIMEntitlements entitlement = new PIMEntitlements();
		// Stays false unless entitlement parsing finishes; it is handed to populateBase and gates
		// the secure chat setting at the end.
		boolean noExceptionWhenParsingEntitlement = false;

		try {
			if(isPimEntitlementsEnabled()) {
				EntitlementsParser.parse(context, entitlement);
			}
			noExceptionWhenParsingEntitlement = true;
			FileLogger.logInfo(TAG, "PIM entitlements parsed");
		}catch(FileNotFoundException fe) {
			FileLogger.logWarning(TAG, fe.toString());
			// A missing entitlements file is rethrown and ends populate before the persona is
			// read.
			throw fe;
		}catch (Exception tr) {
			// Any other entitlement error is only logged, leaving the flag false and the
			// entitlement object as constructed.
			FileLogger.logError(TAG, tr, "Exception while parsing PIM entitlements");
		}

		final PIMPersona persona = new PIMPersona();

		try {
			if(isPimPersonaEnabled()) {
				PolicyParser.loadPersonaPolicy(context, persona);
			}
			FileLogger.logInfo(TAG, "PIM persona parsed");
		}catch(Exception tr) {
			FileLogger.logError(TAG, tr, "Exception while parsing PIM persona");
			// Persona errors are rethrown after logging, leaving the fields at the defaults
			// initialize set.
			throw tr;
		}

		final PIMMDM feature = new PIMMDM();
		try {
			if(isPimMdmEnabled()) {
				MdmParser.parse(context, feature);
			}
			FileLogger.logInfo(TAG, "PIM MDM parsed");
		}catch(Exception tr) {
			FileLogger.logError(TAG, tr, "Exception while parsing PIM MDM");
			throw tr;
		}

		// Base-class settings are filled from the same parsed objects before this class copies its
		// persona values.
		super.populateBase(context, entitlement, persona, feature, noExceptionWhenParsingEntitlement, true, true,
				loadForceUpgradePolicy);

		this.restrictNotificationsForNewEmailsAndCalendarInvites =
				persona.isRestrictNotificationsForNewEmailsAndCalendarInvites();
		this.restrictNotificationsForEventAndTaskReminders =
				persona.isRestrictNotificationsForEventAndTaskReminders();
		this.showEmailsAsConversations = persona.isShowEmailsAsConversations();
		this.externalLinksInNativeBrowserAllowed =	persona.isExternalLinksInNativeBrowserAllowed();
		this.useExchangeWebServices = persona.isUseExchangeWebServices();
		this.useAutodiscover = persona.isUseAutodiscover();
		this.ewsServer = persona.getEwsServer();
		this.useDelegateAccess = persona.isUseDelegateAccess();
		this.allowedDomains = persona.getAllowedDomains();

		this.androidEasFirstConnectionTimeOut = persona.getAndroidEasFirstConnectionTimeOut();
		this.androidEasInitialFolderSyncTimeOut = persona.getAndroidEasInitialFolderSyncTimeOut();
		this.androidEasSendMailTimeOut = persona.getAndroidEasSendMailTimeOut();
		this.androidEasDefaultMailOpsTimeOut = persona.getAndroidEasDefaultMailOpsTimeOut();
		this.androidEwsFirstConnectionTimeOut = persona.getAndroidEwsFirstConnectionTimeOut();
		this.androidEwsDefaultMailOpsTimeOut = persona.getAndroidEwsDefaultMailOpsTimeOut();

		// A null persona list yields an empty pattern list, so isIntranetUrl can loop without a
		// null check.
		this.intranetAllowedPatterns = toPatternList(persona.getIntranetAllowedList());
		this.intranetBlockedPatterns = toPatternList(persona.getIntranetBlockedList());

		// If no user context is available, the cloned accounts keep their placeholders unresolved.
		this.additionalMailAccounts = cloneAndResolveAccounts(persona.getAdditionalMailAccounts());

		this.ldapLookupEnabled = persona.isLdapLookupEnabled();
		this.ldapPublicUrl = persona.getLdapPublicUrl();
		this.ldapPort = persona.getLdapPort();
		this.ldapDistinguishedName = persona.getLdapDistinguishedName();
		this.ldapCertAttributeName = persona.getLdapCertAttributeName();
		this.androidLdapCertLookupTimeout = persona.getAndroidLdapCertLookupTimeout();
		this.ldapLookUpPreference = persona.getLdapLookUpPreference();
		this.smimePublicCertExpiryDays = persona.getSmimePublicCertExpiryDays();

		this.externalDomainBlockImages = persona.isExternalDomainBlockImages();
		this.restrictRemoteImagesType = persona.getRestrictRemoteImagesType();
		this.externalDomainWarnAttachment = persona.isExternalDomainWarnAttachment();
		// Prefixes and image domains go through splitCommaList, which, unlike toPatternList, keeps
		// blank entries as empty strings.
		this.externalDomainPrefixes = splitCommaList(persona.getExternalDomainPrefix());
		this.externalDomainPrefixLocation = persona.getExternalDomainPrefixLocation();
		this.allowedDomainsForEmailImages = splitCommaList(persona.getAllowedDomainsForEmailImages());

		this.calSkypeMeetingUrlHost = persona.getCalSkypeMeetingURLHost();
		this.calOtherMeetingUrlHosts = persona.getCalOtherMeetingURLHosts();

		this.logonHoursEnabled = persona.isLogonHoursEnabled();
		this.logonHoursSettingType = persona.getLogonHoursSettingType();
		this.configuredLogonHours = persona.getConfiguredLogonHours();

		this.useAzureSso = persona.isUseAzureSSO();
		this.azureClientId = persona.getAzureClientId();
		this.azureResourceEndpoint = persona.getAzureResourceEndpoint();
		this.oauthEnabled = persona.isOauthEnabled();
		this.useMsal = persona.isUseMsal();
		this.authHeaders = persona.getAuthHeaders();

		this.restrictEmailToExternalDomainType = persona.getRestrictEmailToExternalDomainType();
		this.defaultStartDayOfWeek = persona.getDefaultStartDayOfWeek();
		this.reportPhishingEmailAddresses = persona.getReportPhishingEmailAddresses();
		this.reportPhishingMailAs = persona.getReportPhishingMailAs();
		this.disablePrimaryMailboxPasswordWithCert = persona.getDisablePrimaryMailboxPasswordWithCert();
		this.disableSecondaryMailboxPasswordWithCert = persona.getDisableSecondaryMailboxPasswordWithCert();

		this.domainListModeInAttachmentForwarding = persona.getDomainListModeInAttachmentForwarding();
		this.domainListModeForEmails = persona.getDomainListModeForEmails();
		this.domainListModeForEmailImages = persona.getDomainListModeForEmailImages();

		// Secure chat turns on only when entitlement parsing succeeded, the persona enables both
		// secure chat and secure email, and the entitlement allows secure chat; otherwise it stays
		// false from initialize.
		if (noExceptionWhenParsingEntitlement) {
			this.secureChatEnabled = persona.isSecureChatEnabled() &&
					persona.isSecureEmailEnabled() &&
					entitlement.isSecureChatEnabled();
		}

		FileLogger.logInfo(TAG, "Populated policy");
	}

	public boolean isShowEmailsAsConversations() {
		return showEmailsAsConversations;
	}

	public boolean isUseAutodiscover() {
		return useAutodiscover;
	}

	public boolean isUseAzureSso() {
		return useAzureSso;
	}

	public boolean isOauthEnabled() {
		return oauthEnabled;
	}

	public boolean isUseMsal() {
		return useMsal;
	}

	public String getAuthority() {
		return rmsAuthority;
	}

	public boolean isOpenRpmsgEnabled() {
		return openRpmsgEnabled;
	}

	public boolean isEmbedded() {
		return rmsEmbedded;
	}

	public Map<String, String> getProxy() {
		return rmsProxy;
	}

	/**
	 * The extra headers of the token requests, from the policy's "Name: value" lines.
	 */
	public Map<String, String> getAuthHeaders() {
		// Built fresh on each call; LinkedHashMap keeps the lines' order, and a repeated name
		// keeps its first position but takes the last value.
		Map<String, String> headers = new LinkedHashMap<String, String>();
		if (authHeaders != null) {
			for (String line : authHeaders) {
				// Only the first colon splits, so a value may contain colons: "X-Tenant: a:b"
				// gives key "X-Tenant" and value "a:b"; a line with no colon or starting with one
				// is skipped.
				int colon = line.indexOf(':');
				if (colon > 0) {
					headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
				}
			}
		}
		return headers;
	}

	/**
	 * @return boolean indicating whether use delegate access feature is enabled or not in PIM policy or not.
	 */
	public boolean isUseDelegateAccess() {
		return useDelegateAccess;
	}

	/**
	 * @return Get the Additional Mail account list if available.
	 */
	public List<AdditionalMailAccount> getAdditionalMailAccounts() {
		return additionalMailAccounts;
	}

	/**
	 * @return boolean indicating whether use of exchange web services feature is enabled or not in PIM policy or not.
	 */
	public boolean isUseExchangeWebServices() {
		return useExchangeWebServices;
	}

	/**
	 * @return Get the whitelisted domain list.
	 */
	public List<String> getAllowedDomains() {
		return allowedDomains;
	}

	/**
	 * Turns a comma separated list of host wildcards ('*' and '?') into case-insensitive patterns.
	 */
	public final List<Pattern> toPatternList(String commaSeparatedHosts) {
		final List<Pattern> patterns = new ArrayList<Pattern>();
		if (commaSeparatedHosts != null) {
			// Entries are trimmed and empty ones dropped, so "a, ,b," yields two patterns; null
			// input yields an empty list.
			final String[] entries = commaSeparatedHosts.split(",");
			for (String entry : entries) {
				final String trimmed = entry.trim();
				if (!TextUtils.isEmpty(trimmed)) {
					// Dots are escaped before '*' becomes ".*", so the dot added by that step
					// stays a wildcard: "*.corp" becomes ".*\.corp" and "host?" becomes "host.",
					// which matches one more character.
					patterns.add(Pattern.compile(trimmed.replace(".", "\\.").replace("*", ".*").replace("?", "."),
							Pattern.CASE_INSENSITIVE));
				}
			}
		}
		return patterns;
	}

	public List<String> getAllowedDomainsForEmailImages() {
		return allowedDomainsForEmailImages;
	}

	public final List<String> splitCommaList(String commaSeparatedValues) {
		final List<String> values = new ArrayList<String>();
		if (commaSeparatedValues != null) {
			// String.split drops trailing empty strings but keeps inner ones: after trimming, "a,
			// ,b," gives ["a", "", "b"] and "" gives [""]; null gives an empty list.
			final String[] entries = commaSeparatedValues.split(",");
			if (entries != null && entries.length > 0) {
				for (String entry : entries) {
					if (entry != null) {
						values.add(entry.trim());
					}
				}
			}
		}
		return values;
	}

	public String getAzureClientId() {
		return azureClientId;
	}

	public String getAzureResourceEndpoint() {
		return azureResourceEndpoint;
	}

	public String getCalSkypeMeetingUrlHost() {
		return calSkypeMeetingUrlHost;
	}

	public String getCalOtherMeetingUrlHosts() {
		return calOtherMeetingUrlHosts;
	}

	public List<ConfiguredLogonHours> getConfiguredLogonHours() {
		return configuredLogonHours;
	}

	public String getDefaultStartDayOfWeekString() {
		// Returns the digit for 1 through 7 and null for anything else, including the 0 that
		// initialize sets.
		switch (defaultStartDayOfWeek) {
			case 1: {
				return String.valueOf(1);
			}
			case 2: {
				return String.valueOf(2);
			}
			case 3: {
				return String.valueOf(3);
			}
			case 4: {
				return String.valueOf(4);
			}
			case 5: {
				return String.valueOf(5);
			}
			case 6: {
				return String.valueOf(6);
			}
			case 7: {
				return String.valueOf(7);
			}
		}

		return null;
	}

	public int getAndroidEasDefaultMailOpsTimeOut() {
		return androidEasDefaultMailOpsTimeOut;
	}

	public int getAndroidEasFirstConnectionTimeOut() {
		return androidEasFirstConnectionTimeOut;
	}

	public int getAndroidEasInitialFolderSyncTimeOut() {
		return androidEasInitialFolderSyncTimeOut;
	}

	public int getAndroidEasSendMailTimeOut() {
		return androidEasSendMailTimeOut;
	}

	public int getAndroidEwsDefaultMailOpsTimeOut() {
		return androidEwsDefaultMailOpsTimeOut;
	}

	public int getAndroidEwsFirstConnectionTimeOut() {
		return androidEwsFirstConnectionTimeOut;
	}

	public String getEwsServer() {
		return ewsServer;
	}

	public List<String> getExternalDomainPrefixes() {
		return externalDomainPrefixes;
	}

	public String getExternalDomainPrefixLocation() {
		return externalDomainPrefixLocation;
	}

	public List<Pattern> getIntranetAllowedPatterns() {
		return intranetAllowedPatterns;
	}

	public List<Pattern> getIntranetBlockedPatterns() {
		return intranetBlockedPatterns;
	}

	public String getLdapCertAttributeName() {
		return ldapCertAttributeName;
	}

	public int getAndroidLdapCertLookupTimeout() {
		return androidLdapCertLookupTimeout;
	}

	public String getLdapDistinguishedName() {
		return ldapDistinguishedName;
	}

	/***
	 * Clones each <code>AdditionalMailAccount</code> and resolves the user placeholders in the copy.
	 * @return The resolved copies, empty if no accounts were given
	 */
	public final List<AdditionalMailAccount> cloneAndResolveAccounts(List<AdditionalMailAccount> additionalMailAccounts)
	throws MaaS360SDKNotActivatedException {
		final List<AdditionalMailAccount> newClonedAccounts = new ArrayList<AdditionalMailAccount>();
		//Resolve dynamic elements
		if (additionalMailAccounts != null) {
			for (AdditionalMailAccount accountToClone : additionalMailAccounts) {
				// Placeholders are replaced on the clone returned by clone, and the given element
				// itself is not modified here.
				final AdditionalMailAccount clonedAndResolvedAccount = accountToClone.clone();
				resolvePlaceholders(clonedAndResolvedAccount);
				newClonedAccounts.add(clonedAndResolvedAccount );
			}
		}
		return newClonedAccounts;
	}

	public final void resolvePlaceholders(AdditionalMailAccount additionalMailAccount)
			throws MaaS360SDKNotActivatedException {

		// The user context comes from the AccountAuthStore singleton, fetched once per account.
		final MaaS360Context context = AccountAuthStore.getInstance(false).getMaaS360Context();
		// With no user context the account is left as it is, placeholders included.
		if (context == null) {
			return;
		}

		// Only the email address, user name and user domain are rewritten.
		additionalMailAccount.setEmailAddress(replaceUserPlaceholders(additionalMailAccount.getEmailAddress(),
				context));
		additionalMailAccount.setUserName(replaceUserPlaceholders(additionalMailAccount.getUserName(), context));
		additionalMailAccount.setUserDomain(replaceUserPlaceholders(additionalMailAccount.getUserDomain(), context));
	}

	/**
	 * Replaces the user placeholders such as %upn% or %email% with the values of the given context.
	 */
	public final String replaceUserPlaceholders(String value, MaaS360Context context) {
		if (value != null) {
			if (value.contains("%upn%")) {
				value = value.replace("%upn%", context.getUPN());
			}
			if (value.contains("%user%")) {
				value = value.replace("%user%", context.getUsername());
			}
			// "%username%" does not contain "%user%", so the earlier replacement leaves it intact
			// and both forms resolve to the user name.
			if (value.contains("%username%")) {
				value = value.replace("%username%", context.getUsername());
			}
			if (value.contains("%domain%")) {
				value = value.replace("%domain%", context.getDomain());
			}
			if (value.contains("%email%")) {
				value = value.replace("%email%", context.getEmailAddress());
			}
			if (value.contains("%deviceid%")) {
				value = value.replace("%deviceid%", context.getDeviceCsn());
			}
		}
		return value;
	}

	@Override
	public boolean equals(Object obj) {
		// Logs on every call.
		FileLogger.logDebug(TAG, "Checking if app policy is duplicate");
		if (this == obj) return true;
		if (obj == null || !(obj instanceof PimAppPolicy)) return false;

		// Base-class state must match before this class's fields are compared.
		if (!super.equals(obj)) return false;
		PimAppPolicy other = (PimAppPolicy) obj;

		final EqualsBuilder equalsBuilder = new EqualsBuilder();
		// Fields are read from the other object mostly through its getters; the password and
		// domain-list mode strings are compared through their derived booleans, so "YES" and
		// "yes", or null and "no", count as equal.
		equalsBuilder.append(restrictNotificationsForNewEmailsAndCalendarInvites,
				other.isRestrictNotificationsForNewEmailsAndCalendarInvites())
				.append(restrictNotificationsForEventAndTaskReminders,
						other.isRestrictNotificationsForEventAndTaskReminders())
				.append(showEmailsAsConversations, other.isShowEmailsAsConversations())
				.append(useExchangeWebServices, other.isUseExchangeWebServices())
				.append(useAutodiscover, other.isUseAutodiscover())
				.append(ewsServer, other.getEwsServer())
				.append(useDelegateAccess, other.isUseDelegateAccess())
				.append(appAnalyticsEnabled, other.isAppAnalyticsEnabled2())
				.append(allowedDomains, other.getAllowedDomains())
				.append(secureChatEnabled, other.isSecureChatEnabled())
				.append(androidEasFirstConnectionTimeOut, other.getAndroidEasFirstConnectionTimeOut())
				.append(androidEasInitialFolderSyncTimeOut, other.getAndroidEasInitialFolderSyncTimeOut())
				.append(androidEasSendMailTimeOut, other.getAndroidEasSendMailTimeOut())
				.append(androidEasDefaultMailOpsTimeOut, other.getAndroidEasDefaultMailOpsTimeOut())
				.append(androidEwsFirstConnectionTimeOut, other.getAndroidEwsFirstConnectionTimeOut())
				.append(androidEwsDefaultMailOpsTimeOut, other.getAndroidEwsDefaultMailOpsTimeOut())
				.append(intranetAllowedPatterns, other.getIntranetAllowedPatterns())
				.append(intranetBlockedPatterns, other.getIntranetBlockedPatterns())
				.append(externalLinksInNativeBrowserAllowed, other.isExternalLinksInNativeBrowserAllowed())
				.append(additionalMailAccounts, other.additionalMailAccounts)
				.append(ldapLookupEnabled, other.isLdapLookupEnabled())
				.append(ldapPublicUrl, other.getLdapPublicUrl())
				.append(ldapPort, other.getLdapPort())
				.append(ldapDistinguishedName, other.getLdapDistinguishedName())
				.append(ldapCertAttributeName, other.getLdapCertAttributeName())
				.append(androidLdapCertLookupTimeout, other.getAndroidLdapCertLookupTimeout())
				.append(ldapLookUpPreference, other.getLdapLookUpPreference())
				.append(smimePublicCertExpiryDays, other.getSmimePublicCertExpiryDays())
				.append(externalDomainBlockImages, other.isExternalDomainBlockImages())
				.append(restrictRemoteImagesType, other.getRestrictRemoteImagesType())
				.append(externalDomainWarnAttachment, other.isExternalDomainWarnAttachment())
				.append(externalDomainPrefixes, other.getExternalDomainPrefixes())
				.append(externalDomainPrefixLocation, other.getExternalDomainPrefixLocation())
				.append(allowedDomainsForEmailImages, other.getAllowedDomainsForEmailImages())
				.append(calSkypeMeetingUrlHost, other.getCalSkypeMeetingUrlHost())
				.append(calOtherMeetingUrlHosts, other.getCalOtherMeetingUrlHosts())
				.append(logonHoursEnabled, other.isLogonHoursEnabled())
				.append(logonHoursSettingType, other.getLogonHoursSettingType())
				.append(configuredLogonHours, other.getConfiguredLogonHours())
				.append(useAzureSso, other.isUseAzureSso())
				.append(azureClientId, other.getAzureClientId())
				.append(azureResourceEndpoint, other.getAzureResourceEndpoint())
				.append(restrictEmailToExternalDomainType, other.getRestrictEmailToExternalDomainType())
				.append(defaultStartDayOfWeek, other.defaultStartDayOfWeek)
				.append(reportPhishingEmailAddresses, other.getReportPhishingEmailAddresses())
				.append(reportPhishingMailAs, other.getReportPhishingMailAs())
				.append(isPrimaryMailboxPasswordDisabledWithCert(), other.isPrimaryMailboxPasswordDisabledWithCert())
				.append(isSecondaryMailboxPasswordDisabledWithCert(), other.isSecondaryMailboxPasswordDisabledWithCert())
				.append(isDisallowedDomainsForAttachmentForwarding(), other.isDisallowedDomainsForAttachmentForwarding())
				.append(isDisallowedDomainsForEmails(), other.isDisallowedDomainsForEmails())
				.append(isExternalBlockedDomainsForEmailImages(), other.isExternalBlockedDomainsForEmailImages());
		return equalsBuilder.isEquals();
	}

	public String getLdapPublicUrl() {
		return ldapPublicUrl;
	}

	@Override
	public int hashCode() {
		// Hashes the same fields equals compares, with mode strings folded to the same booleans,
		// so policies that are equal get equal hashes; base-class state is not hashed.
		final HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(17, 31);
		hashCodeBuilder.append(restrictNotificationsForNewEmailsAndCalendarInvites)
				.append(restrictNotificationsForEventAndTaskReminders)
				.append(showEmailsAsConversations).append(useExchangeWebServices)
				.append(useAutodiscover).append(ewsServer)
				.append(useDelegateAccess).append(appAnalyticsEnabled)
				.append(allowedDomains).append(secureChatEnabled)
				.append(androidEasFirstConnectionTimeOut)
				.append(androidEasInitialFolderSyncTimeOut).append(androidEasSendMailTimeOut)
				.append(androidEasDefaultMailOpsTimeOut)
				.append(androidEwsFirstConnectionTimeOut).append(androidEwsDefaultMailOpsTimeOut)
				.append(intranetAllowedPatterns).append(intranetBlockedPatterns)
				.append(externalLinksInNativeBrowserAllowed)
				.append(additionalMailAccounts)
				.append(ldapLookupEnabled)
				.append(ldapPublicUrl)
				.append(ldapPort)
				.append(ldapDistinguishedName)
				.append(ldapCertAttributeName)
				.append(androidLdapCertLookupTimeout)
				.append(externalDomainBlockImages)
				.append(restrictRemoteImagesType)
				.append(externalDomainWarnAttachment)
				.append(externalDomainPrefixes)
				.append(externalDomainPrefixLocation)
				.append(ldapLookUpPreference)
				.append(smimePublicCertExpiryDays)
				.append(allowedDomainsForEmailImages)
				.append(calSkypeMeetingUrlHost)
				.append(calOtherMeetingUrlHosts)
				.append(logonHoursEnabled)
				.append(logonHoursSettingType)
				.append(configuredLogonHours)
				.append(useAzureSso)
				.append(azureClientId)
				.append(azureResourceEndpoint)
				.append(restrictEmailToExternalDomainType)
				.append(defaultStartDayOfWeek)
				.append(reportPhishingEmailAddresses)
				.append(reportPhishingMailAs)
				.append(isPrimaryMailboxPasswordDisabledWithCert())
				.append(isSecondaryMailboxPasswordDisabledWithCert())
				.append(isDisallowedDomainsForAttachmentForwarding())
				.append(isDisallowedDomainsForEmails())
				.append(isExternalBlockedDomainsForEmailImages());
		return hashCodeBuilder.toHashCode();
	}

	@Override
	public void initialize(boolean loadForceUpgradePolicy) throws MaaS360SDKNotActivatedException {
		FileLogger.logDebug(TAG, "Initialize");
		// Base defaults are set first; the fields below are then reset, so calling initialize
		// discards what populate copied into them.
		super.initialize(loadForceUpgradePolicy);
		this.restrictNotificationsForNewEmailsAndCalendarInvites = true;
		this.restrictNotificationsForEventAndTaskReminders = true;
		this.showEmailsAsConversations = true;
		this.useExchangeWebServices = false;
		this.useAutodiscover = true;
		this.ewsServer = null;
		this.useDelegateAccess = false;
		// The only default read from elsewhere: the SDK state's current analytics flag.
		this.appAnalyticsEnabled = SdkState.getInstance().isAppAnalyticsEnabled();
		this.secureChatEnabled = false;
		this.allowedDomains = new ArrayList<String>();

		this.androidEasFirstConnectionTimeOut = -1;
		this.androidEasInitialFolderSyncTimeOut = -1;
		this.androidEasSendMailTimeOut = -1;
		this.androidEasDefaultMailOpsTimeOut = -1;
		this.androidEwsFirstConnectionTimeOut = -1;
		this.androidEwsDefaultMailOpsTimeOut = -1;
		this.intranetAllowedPatterns = new ArrayList<Pattern>();
		this.intranetBlockedPatterns = new ArrayList<Pattern>();
		this.externalLinksInNativeBrowserAllowed = false;

		this.additionalMailAccounts = new ArrayList<AdditionalMailAccount>();
		this.ldapLookupEnabled = false;
		this.ldapPublicUrl = null;
		this.ldapPort = null;
		this.ldapDistinguishedName = null;
		this.ldapCertAttributeName = null;
		this.androidLdapCertLookupTimeout = -1;

		this.externalDomainBlockImages = false;
		this.restrictRemoteImagesType = null;
		this.externalDomainWarnAttachment = false;
		this.externalDomainPrefixes = new ArrayList<String>();
		this.externalDomainPrefixLocation = null;
		this.allowedDomainsForEmailImages = new ArrayList<String>();
		this.calSkypeMeetingUrlHost = null;
		this.calOtherMeetingUrlHosts = null;
		this.logonHoursEnabled = false;
		this.logonHoursSettingType = -1;
		this.configuredLogonHours = new ArrayList<ConfiguredLogonHours>();
		this.useAzureSso = false;
		this.azureClientId = null;
		this.azureResourceEndpoint = null;
		this.oauthEnabled = false;
		this.useMsal = false;
		this.authHeaders = new ArrayList<String>();
		this.rmsAuthority = null;
		this.openRpmsgEnabled = false;
		this.rmsEmbedded = false;
		this.rmsProxy = null;
		this.restrictEmailToExternalDomainType = null;
		this.defaultStartDayOfWeek = 0;
		this.reportPhishingEmailAddresses = new ArrayList<String>();
		this.reportPhishingMailAs = 1;
		// Lowercase "no" makes both password-with-cert checks false until populate copies the
		// persona's strings.
		this.disablePrimaryMailboxPasswordWithCert = "no";
		this.disableSecondaryMailboxPasswordWithCert = "no";
		this.domainListModeInAttachmentForwarding = null;
		this.domainListModeForEmails = null;
		this.domainListModeForEmailImages = null;
	}

	public int getLdapLookUpPreference() {
		return ldapLookUpPreference;
	}

	public String getLdapPort() {
		return ldapPort;
	}

	public int getLogonHoursSettingType() {
		return logonHoursSettingType;
	}

	public List<String> getReportPhishingEmailAddresses() {
		return reportPhishingEmailAddresses;
	}

	public int getReportPhishingMailAs() {
		return reportPhishingMailAs;
	}

	public String getRestrictEmailToExternalDomainType() {
		return restrictEmailToExternalDomainType;
	}

	public String getRestrictRemoteImagesType() {
		return restrictRemoteImagesType;
	}

	public int getSmimePublicCertExpiryDays() {
		return smimePublicCertExpiryDays;
	}

	public boolean isAppAnalyticsEnabled2() {
		// Set from the SDK state each time initialize runs; populate copies nothing from the
		// persona into it.
		return appAnalyticsEnabled;
	}

	public boolean isExternalBlockedDomainsForEmailImages() {
		// TextUtils.equals treats null safely, so the null default gives false; the comparison is
		// exact and case-sensitive.
		return TextUtils.equals("externalBlockedDomains", domainListModeForEmailImages);
	}

	public boolean isDisallowedDomainsForEmails() {
		// Same exact, null-safe comparison, here against "disallowedDomains" for email.
		return TextUtils.equals("disallowedDomains", domainListModeForEmails);
	}

	public boolean isDisallowedDomainsForAttachmentForwarding() {
		return TextUtils.equals("disallowedDomains", domainListModeInAttachmentForwarding);
	}


	public boolean isPrimaryMailboxPasswordDisabledWithCert() {
		// Calling equalsIgnoreCase on the literal gives false for null; "Yes" or "YES" give true.
		return "yes".equalsIgnoreCase(disablePrimaryMailboxPasswordWithCert);
	}

	public boolean isSecondaryMailboxPasswordDisabledWithCert() {
		return "yes".equalsIgnoreCase(disableSecondaryMailboxPasswordWithCert);
	}

	public boolean isExternalDomainBlockImages() {
		return externalDomainBlockImages;
	}

}
