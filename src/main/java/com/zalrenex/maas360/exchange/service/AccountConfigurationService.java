/*
 * Sets up Exchange email accounts, either on demand through the static methods or in the
 * background when an alarm delivers the configure action to this intent service. Both setup paths
 * first reject an address that an existing account already uses or that fails the platform email
 * pattern, clear stored cookies, then ask EwsSyncService to validate and map its integer result
 * code onto a ResultCode. A successful validation saves sync options, stores the account and
 * creates notification channels. The background path reads the stored pending configuration,
 * retries fifteen minutes later on a failed result and discards that configuration on success or
 * on any exception.
 */
package com.zalrenex.maas360.exchange.service;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;

import com.zalrenex.maas360.email.activity.setup.AccountCommitter;
import com.zalrenex.maas360.emailcommon.handlerthreads.BatterySaverHandlerThread;
import com.zalrenex.maas360.emailcommon.logonhours.LogonHoursInfo;
import com.zalrenex.maas360.emailcommon.pendingconfiguration.PendingConfigurationInfo;
import com.zalrenex.maas360.emailcommon.smime.SMIMESettingsInfo;

import java.net.CookieHandler;

import unnamed.ExchangeServiceBase;

import unnamed.AccountConfig;
import unnamed.AccountCookieJar;
import unnamed.Account2;
import unnamed.ActivationIntentService;
import unnamed.AlarmScheduler;
import unnamed.CookieStoreManager;
import unnamed.EmailAccount;
import unnamed.EwsSyncService;
import unnamed.ExchangeUtils;
import unnamed.FileLogger;
import unnamed.NotificationChannels;
import unnamed.PendingIntents;
import unnamed.SyncOptions;
import unnamed.SyncScheduler;

/**
 * Handles intents built by createConfigureIntent; processIntent returns at once for any other
 * action.
 */
public class AccountConfigurationService extends ActivationIntentService {
	
    public static final String TAG = "AccountConfigurationService";
    
    /**
     * Shared by createConfigureIntent and processIntent, so the alarm's intent is the only one
     * processIntent acts on.
     */
    private static final String ACTION_CONFIGURE = "com.zalrenex.maas360.android.pim.secondary.ACTION_CONFIGURE";

    /**
     * Outcome of a setup attempt; the branches below produce every value except ERROR, which
     * configureAccount returns only when the base account with id 1 is missing.
     */
    public enum ResultCode {
        OK,
        ERROR,
        ACCESS_DENIED,
        CREDENTIALS_INCORRECT,
        CREDENTIALS_REQUIRED,
        INVALID_CN,
        INVALID_HOSTNAME,
        NO_CONNECTION,
        ACCOUNT_ALREADY_EXISTS,
        INVALID_EMAIL,
        LOGON_RESTRICTED,
        INVALID_USERNAME;

        /**
         * Builds a new array on each call, in declaration order, so a caller can change it without
         * affecting later calls.
         */
        public static ResultCode[] all() {
            return new ResultCode[]{
                OK,
                ERROR,
                ACCESS_DENIED,
                CREDENTIALS_INCORRECT,
                CREDENTIALS_REQUIRED,
                INVALID_CN,
                INVALID_HOSTNAME,
                NO_CONNECTION,
                ACCOUNT_ALREADY_EXISTS,
                INVALID_EMAIL,
                LOGON_RESTRICTED,
                INVALID_USERNAME,
            };
        }
    }

    /**
     * Pairs a ResultCode with an optional message; only the INVALID_HOSTNAME and INVALID_CN
     * results carry text from the validation bundle, and all others leave it null.
     */
    public static class AccountResult {
        public ResultCode result;
        public String message;

        public AccountResult(ResultCode result, String message) {
            this.result = result;
            this.message = message;
        }
    }

    /**
     * Construct a new {@code IntentService}.
     */
    public AccountConfigurationService() {
        super(TAG);
        // With redelivery on, an intent whose processing is cut short when the process dies is
        // delivered again, so a scheduled background setup is not dropped.
        setIntentRedelivery(true);
    }

    /**
     * Returns true if an account with the specific email address already exists.
     */
    public static boolean accountExists(Context context, String email) {
        // Compares case-insensitively and skips accounts with no address, so "Ann@host" matches a
        // stored "ann@host"; a null email matches nothing.
        for (EmailAccount acc : EmailAccount.getAllAccounts(context)) {
            if(acc.emailAddress != null && acc.emailAddress.equalsIgnoreCase(email)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Scheduling and cancelling both build the intent here with the same action and request code
     * 0, which is what lets cancelPendingConfiguration address the alarm set by
     * scheduleBackgroundConfiguration.
     */
    public static PendingIntent createConfigureIntent(Context context) {
        Intent i = new Intent(context, AccountConfigurationService.class);
        i.setAction(ACTION_CONFIGURE);

        return PendingIntents.getService(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    /**
     * Triggers the automatic background configuration of the Exchange account based on the pending configuration.
     */
    public static void scheduleBackgroundConfiguration(Context context, int delay) {
        // schedule the configure intent
        PendingIntent pending = createConfigureIntent(context);
        // delay is in milliseconds of wall-clock time; for example 900000 puts the trigger fifteen
        // minutes after now.
        long triggerAt = System.currentTimeMillis() + delay;
        AlarmScheduler.setAlarm(TAG, context, 0, triggerAt, pending);

        // The second figure is recomputed after the alarm call, so it can come out a few
        // milliseconds below delay.
        FileLogger.logInfo(TAG, "Background account configuration scheduled for ", String.valueOf(triggerAt)," which is ", String.valueOf(triggerAt - System.currentTimeMillis()), "ms from now");
    }
    
    public static void cancelPendingConfiguration(Context context) {
        PendingIntent pending = createConfigureIntent(context);
        AlarmScheduler.cancelAlarm(TAG, context, pending);

        FileLogger.logInfo(TAG, "Cancelled pending configuration.");
    }

    /**
     * Null or empty input is rejected before the platform EMAIL_ADDRESS pattern is applied.
     */
    public static boolean isValidEmail(Context context, String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Adds a delegate account for newEmail under oldAcc. Being static and synchronized, it shares
     * the class lock with configureAccount, so two setups cannot both pass the duplicate check
     * before either saves.
     */
    public static synchronized AccountResult validateExistingAccount(Context context, EmailAccount oldAcc, String newEmail) {
        if (accountExists(context, newEmail)) {
            return new AccountResult(ResultCode.ACCOUNT_ALREADY_EXISTS, null);
        }
        if (!isValidEmail(context, newEmail)) {
            return new AccountResult(ResultCode.INVALID_EMAIL, null);
        }

        // Only trims; the trimmed email address itself, not a host name, is what
        // validateDelegateAccount receives as its server argument.
        String serverAddr = newEmail.trim();

        // clear network cookies before validation
        ((AccountCookieJar) ExchangeServiceBase.getCookieStore()).clearValidationCookies();

        // validate the account
        EwsSyncService syncService = new EwsSyncService();
        // The bundle carries an integer under validate_result_code and, on success, the new
        // account under validate_bundle_account_info.
        Bundle result = syncService.validateDelegateAccount(oldAcc.id, serverAddr, context);
        int validateResult = result.getInt("validate_result_code");

        EmailAccount newAcc = (EmailAccount) result.getParcelable("validate_bundle_account_info");
        FileLogger.logInfo(TAG, "Result for validation was " + validateResult);

        switch (validateResult) {
        // Here -1 is the only success code; 25, 5 and 14 map to their own results, and every other
        // code, including 7 which configureAccount accepts, becomes NO_CONNECTION.
        case -1:

            // create / reuse sync options
            SyncOptions options = SyncOptions.forAccount(context, newAcc.delegateParentId);
            // Options are looked up for the delegate's parent account and reset to id -1 before
            // saving; the id they hold after save becomes the account's policyKey.
            newAcc.policyState = options;
            options.id = -1;
            options.save(context);
            newAcc.policyKey = newAcc.policyState.id;

            // save the account
            newAcc.save(context);

            // move validation cookies to new account
            ((AccountCookieJar) ExchangeServiceBase.getCookieStore()).moveCookies(newAcc.id);
            NotificationChannels.createChannels(context);
            return new AccountResult(ResultCode.OK, null);

        case 25:
            return new AccountResult(ResultCode.LOGON_RESTRICTED, null);

        case 5:
            return new AccountResult(ResultCode.CREDENTIALS_INCORRECT, null);

        case 14:
            return new AccountResult(ResultCode.ACCESS_DENIED, null);

        default:
            return new AccountResult(ResultCode.NO_CONNECTION, null);
        }

    }
    
    /**
     * Builds server settings from the given fields, validates them against the server and, on
     * success, commits a new account. Both checks up front run before anything else, so a
     * duplicate or malformed address changes no cookies or certificate rows.
     */
    public static synchronized AccountResult configureAccount(Context context, String server, String email, String username, String domain, String password, boolean useSSL, String certAlias, String certPass, byte[] certBytes, String certPassCode, String commonName, String certificateKey, boolean useAzureSSO, String azureClientId, String azureCodeUri) {
        if (accountExists(context, email)) {
            return new AccountResult(ResultCode.ACCOUNT_ALREADY_EXISTS, null);
        }
        if (!isValidEmail(context, email)) {
            return new AccountResult(ResultCode.INVALID_EMAIL, null);
        }

        if (!TextUtils.isEmpty(domain)) {
            // For example domain "corp" and username "ann" give "corp\ann", which is then used for
            // credentials and as the sender name.
            username = domain + "\\" + username;
        }

        // A complete client certificate (password, alias and bytes) forces SSL even when the
        // caller passed useSSL false.
        if (!TextUtils.isEmpty(certPass) && !TextUtils.isEmpty(certAlias) && certBytes != null) {
            useSSL = true;
        }

        // For example useSSL true gives port 443 with flag 1, false gives port 80 with flag 0.
        int port = useSSL ? 443 : 80;
        int sslFlag = useSSL ? 1 : 0;

        boolean isUrlWithHttpProtocolPrefix = server.startsWith("http://") || server.startsWith("https://");
        if(isUrlWithHttpProtocolPrefix) {
            server = server.substring(server.indexOf("//") + 2);
        }

        // build the server settings
        EwsSyncService newAcc = new EwsSyncService(); 
        // Incoming and outgoing settings are filled identically; only the incoming one is passed
        // to validation, and both are stored on the account afterwards.
        AccountConfig incomingConfig = new AccountConfig();
        AccountConfig outgoingConfig = new AccountConfig();
        incomingConfig.setCredentials(username, password);
        incomingConfig.configureServer("eas", server, port, sslFlag, certAlias, certBytes, certPass);
        incomingConfig.setAzureSso(useAzureSSO, azureClientId, azureCodeUri);
        incomingConfig.setCertPasscode(certPassCode);
        
        outgoingConfig.setCredentials(username, password);
        outgoingConfig.configureServer("eas", server, port, sslFlag, certAlias, certBytes, certPass);
        outgoingConfig.setAzureSso(useAzureSSO, azureClientId, azureCodeUri);
        outgoingConfig.setCertPasscode(certPassCode);

        // clear network cookies before validation
        final CookieHandler cookieManager = CookieHandler.getDefault();
        // Only a CookieStoreManager installed as the default handler is cleared; with any other
        // handler nothing is cleared.
        if (cookieManager instanceof CookieStoreManager) {
            ((CookieStoreManager) cookieManager).clearAllCookies();
        }

        // Sets status 1 on the certificate rows whose commonName matches, before validation runs.
        if (!TextUtils.isEmpty(commonName)) {
            ContentValues values = new ContentValues();
            values.put("status", 1);
            context.getContentResolver().update(Account2.CertStore.CONTENT_URI, values, "commonName=?", new String[]{ commonName });
        }

        // Stores the key with value 1 in the hostname store before validation runs.
        if (!TextUtils.isEmpty(certificateKey)) {
            Account2.HostnameStore.store(context, certificateKey, 1);
        }

        // validate the account
        Bundle result = newAcc.onInitialSync(incomingConfig, context, email);
        int validateResult = result.getInt("validate_result_code");
        FileLogger.logInfo(TAG, "Result for validation was " + validateResult);
        // Codes -1 and 7 fall through to account creation; 18 and 10 also return the error text
        // stored under validate_error_exception, and any unlisted code becomes NO_CONNECTION.
        switch (validateResult) {
            case 18:
                CharSequence error = (CharSequence) result.getSerializable("validate_error_exception");
                return new AccountResult(ResultCode.INVALID_HOSTNAME, (String)error);

            case 5:
                return new AccountResult(ResultCode.CREDENTIALS_INCORRECT, null);

            case 14:
                return new AccountResult(ResultCode.ACCESS_DENIED, null);

            case 20:
                return new AccountResult(ResultCode.CREDENTIALS_REQUIRED, null);

            case 25:
                return new AccountResult(ResultCode.LOGON_RESTRICTED,null);

            case 27:
                return new AccountResult(ResultCode.INVALID_USERNAME, null);

            case 10:
                error = (CharSequence) result.getSerializable("validate_error_exception");
                return new AccountResult(ResultCode.INVALID_CN, (String)error);

            //validation succeeded
            case -1:
            case 7:
                // all good
                break;

            default:
                return new AccountResult(ResultCode.NO_CONNECTION, null);
        }

        EmailAccount validatedAccount = (EmailAccount) result.getParcelable("validate_bundle_account_info");
        
        validatedAccount.syncKey = "0";
        validatedAccount.emailAddress = email;
        
        // The sender name is the username after any domain prefix was added, for example
        // "corp\ann".
        validatedAccount.setSenderName(username);

        // update settings: clear bit 0 and set the default feature flags
        int flags = validatedAccount.getFlags() & ~1;
        // Starts from the default constant; the branches below swap in the second constant, which
        // contains every bit of the first, when the account is EWS or its protocol version parses
        // to 12.0 or more, so 14.0 takes the second set and 2.5 keeps the first.
        int newFlags = flags | 0xfe7fe001;

        if(validatedAccount.isEwsAccount()) {
            newFlags = flags | 0xfe7ff881;
        } else if (validatedAccount.protocolVersion != null) {
            double version = ExchangeUtils.parseProtocolVersion(validatedAccount.protocolVersion);
            
            if (version >= 12.0) {
                newFlags = flags | 0xfe7ff881;
            }
        }
        validatedAccount.setFlags(newFlags);
        
        // Read battery saver setting from base account
        EmailAccount baseAccount = EmailAccount.getAccountById(context, 1L);
        if(baseAccount == null) {
            return new AccountResult(ResultCode.ERROR, null);
        }
        validatedAccount.batterySaverInfo = baseAccount.batterySaverInfo;
        
     // Initialize SMIMESettingsInfo
        SMIMESettingsInfo smimeSettingsInfo = new SMIMESettingsInfo();
        validatedAccount.smimeSettings = smimeSettingsInfo.toJson();
        
     // Initialize LogonHoursInfo
        LogonHoursInfo logonHoursInfo = new LogonHoursInfo();
        validatedAccount.logonHoursInfo = logonHoursInfo.toJson();
   
        // Ids are reset to -1 before the commit; validatedAccount.id is read again afterwards for
        // the cookie jar, so the commit is relied on to leave the stored id there.
        incomingConfig.id = -1;
        outgoingConfig.id = -1;
        validatedAccount.incomingServer = incomingConfig;
        validatedAccount.outgoingServer = outgoingConfig;
        validatedAccount.id = -1;
        // create / reuse sync options
        SyncOptions options = SyncOptions.forAccount(context, baseAccount.id);
        validatedAccount.policyState = options;
        options.id = -1;
        options.save(context);
        validatedAccount.policyKey = validatedAccount.policyState.id;

        // save the account, with its system account, as the primary's setup commits it
        AccountCommitter.commit(context, validatedAccount);
        BatterySaverHandlerThread.scheduleNextRefresh(context);
        
        // Update the current account id for the Cookie Jar
        if (cookieManager instanceof CookieStoreManager) {
            ((CookieStoreManager) cookieManager).setCurrentAccountId(validatedAccount.id);
        }

        // Runs only after the commit and the battery saver refresh, once the new account is
        // stored.
        ExchangeUtils.clearCaches(context);
        NotificationChannels.createChannels(context);
        SyncScheduler.refreshAccounts(context);
        return new AccountResult(ResultCode.OK, null);
    }

    @Override
    public void processIntent(Intent intent) {
        // A null intent gives a null action, which fails the equals check below and returns.
        String action = intent != null ? intent.getAction() : null;
        FileLogger.logInfo(TAG, "Background configuration: Receive intent action=", action);

        // check if intent is expected and return early otherwise
        if (!ACTION_CONFIGURE.equals(action)) return;
        
        try {
            PendingConfigurationInfo info = PendingConfigurationInfo.getPendingConfigurationInfo(getApplicationContext());
            if (info == null) {
                FileLogger.logError(TAG, "Can't find any pending configuration.");
                // Cancel All pending configuration, only called when something is wrong in our workflow
                cancelPendingConfiguration(this);
                return;
            }

            // Only state 2 is processed; any other state cancels the alarm without retrying.
            if (info.mState != 2) {
                FileLogger.logWarning(TAG, "Pending account is in wrong state: " + info.mState);
                cancelPendingConfiguration(this);
                return;
            }

            // Try to configure the account now
            AccountResult result = configureAccount(this, info.mServerAddress, info.mEmailAddress, info.mUserName, info.mDomain, info.mPassword, info.mSsl, info.mCertAlias, info.mCertPassword, info.mCertData, info.mCertPasscode, null, null, info.mUseAzureSSO, info.mAzureClientId, info.mAzureResourceEndpoint);
            // Every non-OK result, including a duplicate or invalid address, reschedules after
            // 1000*60*15 = 900000 ms and leaves the pending configuration stored for the next
            // attempt.
            if (result.result != ResultCode.OK) {
                FileLogger.logInfo(TAG, "Background configuration failed: Result: " + result.result);
                // try again later
                scheduleBackgroundConfiguration(this, 1000*60*15);
                return;
            }

            FileLogger.logInfo(TAG, "Background configuration successful");
            // delete pending configuration 
            PendingConfigurationInfo.setPendingConfigurationInfo(getApplicationContext(),null);
        } catch (Exception e) {
            // On an exception the pending configuration is discarded and the alarm cancelled, so
            // unlike a failed result there is no retry.
            PendingConfigurationInfo.setPendingConfigurationInfo(getApplicationContext(),null);
            // Cancel All pending configuration, only called when something is wrong in our workflow
            cancelPendingConfiguration(this);
            FileLogger.logError(TAG, e);
        }
    }
}
