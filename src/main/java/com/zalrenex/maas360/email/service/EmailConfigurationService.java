/*
 * Receives account-setup commands from a verified caller through a binder interface and carries
 * them out on a private handler thread. onCommand decrypts the request bundle in place,
 * executeCommand maps the command string to a message code, and handleMessage calls the matching
 * handler, so commands run one after another. Each handler writes result_code, and often
 * error_code, into that same bundle and ends in sendResult, which encrypts the String values with
 * the key kept on the CommandRequest and returns the bundle to the callback. The configure, update
 * and password paths all meet in validateAccount, whose outcome decides between saving the account
 * and replying with an error.
 */
package com.zalrenex.maas360.email.service;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.zalrenex.maas360.android.apppolicy.models.PIMPersona;
import com.zalrenex.maas360.email.Controller;
import com.zalrenex.maas360.email.NotificationController;
import com.zalrenex.maas360.email.activity.Welcome;
import com.zalrenex.maas360.email.activity.setup.AccountCommitter;
import com.zalrenex.maas360.emailcommon.batterysaver.BatterySaverInfo;
import com.zalrenex.maas360.emailcommon.handlerthreads.BatterySaverHandlerThread;
import com.zalrenex.maas360.emailcommon.logonhours.LogonHoursInfo;
import com.zalrenex.maas360.emailcommon.pendingconfiguration.PendingConfigurationInfo;
import com.zalrenex.maas360.emailcommon.smime.SMIMESettingsInfo;
import com.zalrenex.maas360.exchange.ExchangeService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.CookieHandler;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.ExchangeServiceBase;

import unnamed.IntentHelper;
import unnamed.AccountValidator;
import unnamed.MessagingException;
import unnamed.EasSyncTask;
import unnamed.NotificationChannels;
import unnamed.CommandInterface;
import unnamed.ResultCallback;
import unnamed.LogTag;
import unnamed.AccountConfig;
import unnamed.FileLogger;
import unnamed.SyncOptions;
import unnamed.CookieStoreManager;
import unnamed.AccountCookieJar;
import unnamed.BaseService;
import unnamed.SetupFlags;
import unnamed.SdkActivator;
import unnamed.SyncScheduler;
import unnamed.AppContext;
import unnamed.SecurityPolicy;
import unnamed.ContactsSyncHelper;
import unnamed.CookieRepository;
import unnamed.PimAppPolicy;
import unnamed.AgentRegistry;
import unnamed.ContextSingleton;
import unnamed.SetupState;
import unnamed.EmailWipeService;
import unnamed.Account2;
import unnamed.CryptoUtils;
import unnamed.EmailAccount;
import unnamed.StoredCertificate;
import unnamed.MailPreferences;
import unnamed.CacheCleaner;
import unnamed.CallerVerifier;
import unnamed.PolicyManager;
import unnamed.ConfigChecker;
import unnamed.ProcessingException;
import unnamed.AccountAuthStore;
import unnamed.MaaS360SDKNotActivatedException;
import unnamed.SecondaryCertHelper;
import unnamed.SecretStore;
import unnamed.FeatureFlags;
import unnamed.DeviceIdStore;

/**
 * The handler, its thread and context are all set in onCreate and must exist before any command is
 * queued; every step after decryption runs on that one thread, so two commands never overlap
 * inside the handlers.
 */
public class EmailConfigurationService extends BaseService {

    /**
     * Keys read by handleSetStatuses; only a key listed here can change the saved SyncOptions, and
     * "OOC" is the one it acts on.
     */
    public static final String[] statusKeys = new String[] {
            "OOC"
    };

    /**
     * Created in onCreate on handlerThread's looper; executeCommand posts every accepted command
     * here.
     */
    public Handler handler;
    /**
     * Reused if already set and started only when not alive; quit in onDestroy.
     */
    public HandlerThread handlerThread;
    /**
     * Set to the service itself in onCreate; the content-resolver queries in this class go through
     * it, so they cannot run before onCreate.
     */
    public Context context;

    public static final String TAG = EmailConfigurationService.class.getSimpleName();

    /**
     * Command strings sent by the caller; executeCommand compares them exactly, and a string
     * matching none of them is neither queued nor answered.
     */
    private static final String COMMAND_CONFIGURE_EMAIL = "CONFIGURE_SECURE_EMAIL";
    private static final String COMMAND_DELETE_EMAIL = "DELETE_SECURE_EMAIL";
    private static final String COMMAND_UPDATE_EMAIL = "UPDATE_SECURE_EMAIL";
    private static final String COMMAND_CHECK_EMAIL = "CHECK_SECURE_EMAIL_ACCOUNT_STATUS";
    private static final String COMMAND_ENSURE_DB_UPGRADE = "ENSURE_EMAIL_DATABASE_UPGRADE";
    private static final String COMMAND_SET_POLICIES = "SET_SECURE_EMAIL_POLICIES";
    private static final String COMMAND_SET_STATUS = "SET_STATUS";
    private static final String COMMAND_UPDATE_PASSWORD = "UPDATE_PASSWORD";
    private static final String COMMAND_UPDATE_SMIME_CERTS = "UPDATE_SMIME_CERTS";
    private static final String COMMAND_UPDATE_SECONDARY_AUTH_CERT = "UPDATE_SECONDARY_CERT";
    /**
     * Routed to MSG_TEMPLATES rather than MSG_UPDATE_SECONDARY_CERT, so it ends in
     * handleTemplates, which invalidates certificates by template id.
     */
    private static final String COMMAND_FORCE_UPDATE_SECONDARY_AUTH_CERT = "FORCE_UPDATE_SECONDARY_CERTS";

    /**
     * Values of Message.what; each pairs one command in executeCommand with one branch in
     * handleMessage.
     */
    private static final int MSG_ACCT_CONFIG = 1;
    private static final int MSG_ACCT_DELETE = 2;
    private static final int MSG_ACCT_UPDATE = 3;
    private static final int MSG_ACCT_VALIDATE = 4;
    private static final int MSG_SET_POLICIES = 5;
    private static final int MSG_SET_STATUSES = 6;
    private static final int MSG_PASSWORD_UPDATE = 7;
    private static final int MSG_SMIME_CERT_UPDATE = 8;
    private static final int MSG_DATABASE_UPGRADE_CHECK = 9;
    private static final int MSG_UPDATE_SECONDARY_CERT = 10;
    private static final int MSG_TEMPLATES = 11;

    private static final String DOUBLE_SLAHES_SEPARATOR = "//";

    /**
     * Binder entry point; onCommand runs on a binder thread, so it only checks the caller,
     * decrypts and queues, leaving the real work to the handler thread.
     */
    public final CommandInterface.Stub commandBinder = new CommandInterface.Stub() {

        @Override
        public void onCommand(String command
                , ResultCallback callback, Bundle commandData) {
            // A caller failing the process check gets no callback at all; the request is only
            // logged and dropped.
            if (CallerVerifier.isProcessTrusted(getApplicationContext())) {
                FileLogger.logInfo(TAG, "receive command: " + command);
                // Logged once before and once after decryption; formatBundleForLog masks passwords
                // and certificate bytes but prints other values as they stand.
                FileLogger.logDebug(TAG, "command bundle: " + formatBundleForLog(commandData));
                CommandRequest commandRequest = new CommandRequest(command, callback,
                        commandData);
                // Must run before executeCommand: it stores the derived key on the request, and
                // sendResult reads that key to encrypt the reply.
                decryptBundle(commandRequest);
                FileLogger.logDebug(TAG, "command bundle after decryption: "
                        + formatBundleForLog(commandData));
                executeCommand(commandRequest);
            } else {
                FileLogger.logError(TAG, "Invalid caller during email configuration");
            }
        }
    };

    /**
     * Maps a policy lookback label to the code stored on the account; for example "1 week" gives 3
     * and "6 months" gives 7. A null or unrecognized label, say "2 days", logs a warning and
     * returns defaultLookback, so each caller chooses its own fallback.
     */
    public final int parseLookback(int defaultLookback, String lookback) {
        if ("auto".equals(lookback)) {
            return -2;
        } else if ("1 day".equals(lookback)) {
            return 1;
        } else if ("3 days".equals(lookback)) {
            return 2;
        } else if ("1 week".equals(lookback)) {
            return 3;
        } else if ("2 weeks".equals(lookback)) {
            return 4;
        } else if ("1 month".equals(lookback)) {
            return 5;
        } else if ("all".equals(lookback) || "3 months".equals(lookback)) {
            // "all" and "3 months" both give 6, so the two labels cannot be told apart afterwards.
            return 6;
        } else if ("6 months".equals(lookback)) {
            return 7;
        } else {
            FileLogger.logWarning(TAG, "sync lookback value is unknow: " +
                    lookback + " and set it to default: " + defaultLookback);
        }
        return defaultLookback;
    }

    /**
     * Carries one command through the pipeline: the bundle is decrypted in place, filled with
     * result keys by a handler, and encrypted again before it goes back through callback.
     */
    public static class CommandRequest {
        /**
         * Derived in decryptBundle; it stays null when decryptBundle caught the not-activated
         * exception before storing it.
         */
        public String key;
        public String command;
        public ResultCallback callback;
        public Bundle bundle;

        public CommandRequest(String command, ResultCallback callback, Bundle commandData) {
            this.command = command;
            this.callback = callback;
            this.bundle = commandData;
        }

        /**
         * Static accessors used by decryptBundle and encryptBundle; they read and write the field
         * directly.
         */
        public static String peekKey(CommandRequest request) {
            return request.key;
        }

        public static void setKey(CommandRequest request, String key) {
            request.key = key;
        }

        public Bundle getBundle() {
            return this.bundle;
        }

        public ResultCallback getCallback() {
            return this.callback;
        }

        public String getCommand() {
            return this.command;
        }

        /**
         * Used by executeCommand to attach a fresh bundle when the request arrived without one, so
         * sendResult has somewhere to write.
         */
        public void setBundle(Bundle bundle) {
            this.bundle = bundle;
        }
    }

    /**
     * Builds the worker that every queued command needs; the handler depends on the looper, and
     * getLooper waits until the started thread has prepared it.
     */
    @Override
    public void onCreate() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread(this.getClass().getSimpleName());
        }

        if (!handlerThread.isAlive()) {
            handlerThread.start();
        }
        Looper looper = handlerThread.getLooper();

        context = this;
        // Every case casts obj to CommandRequest, so only messages built by executeCommand belong
        // on this handler; unknown what codes are only logged and get no reply.
        handler = new Handler(looper) {

            @Override
            public void handleMessage(Message inputMessage) {
                FileLogger.logInfo(TAG, "handleMessage");
                switch (inputMessage.what) {
                    case MSG_ACCT_CONFIG:
                        runAccountConfiguration(EmailConfigurationService.this,
                                (CommandRequest) inputMessage.obj);
                        break;
                    case MSG_ACCT_DELETE:
                        runAccountRemoval(EmailConfigurationService.this,
                                (CommandRequest) inputMessage.obj);
                        break;
                    case MSG_ACCT_UPDATE:
                        runAccountUpdate(EmailConfigurationService.this,
                                (CommandRequest) inputMessage.obj);
                        break;
                    case MSG_ACCT_VALIDATE:
                        runAccountCheck(EmailConfigurationService.this,
                                (CommandRequest) inputMessage.obj);
                        break;
                    case MSG_SET_POLICIES:
                        handleSetPolicies((CommandRequest) inputMessage.obj);
                        break;
                    case MSG_SET_STATUSES:
                        handleSetStatuses((CommandRequest) inputMessage.obj);
                        break;
                    case MSG_PASSWORD_UPDATE:
                        runPasswordUpdate(EmailConfigurationService.this,
                                (CommandRequest) inputMessage.obj);
                        break;
                    case MSG_SMIME_CERT_UPDATE:
                        runSmimeCertsUpdate(EmailConfigurationService.this,
                                (CommandRequest) inputMessage.obj);
                        break;
                    case MSG_DATABASE_UPGRADE_CHECK:
                        runDatabaseUpgradeCheck(EmailConfigurationService.this,
                                (CommandRequest) inputMessage.obj);
                        break;
                    case MSG_UPDATE_SECONDARY_CERT:
                        handleUpdateSecondaryCert((CommandRequest) inputMessage.obj);
                        break;
                    case MSG_TEMPLATES:
                        runTemplates(EmailConfigurationService.this,
                                (CommandRequest) inputMessage.obj);
                        break;
                    default:
                        FileLogger.logInfo(TAG, "message is not handled");
                        break;
                }
            }
        };
    }

    /**
     * The static run methods below only forward the request to the instance handler of the same
     * name.
     */
    public static void runTemplates(EmailConfigurationService service,
            CommandRequest commandData) {
        service.handleTemplates(commandData);
    }

    /**
     * Passes the templateIds string to SecondaryCertHelper as it is and reports result_code 0 once
     * that call returns.
     */
    public final void handleTemplates(CommandRequest commandData) {
        String templateIds = commandData.getBundle().getString("templateIds");
        SecondaryCertHelper.invalidateCertsFor(this, templateIds);
        commandData.getBundle().putInt("result_code", 0);
        sendResult(commandData);
    }

    public static void runAccountUpdate(EmailConfigurationService service,
            CommandRequest commandData) {
        service.handleAccountUpdate(commandData);
    }

    public static void runAccountRemoval(EmailConfigurationService service,
            CommandRequest commandData) {
        service.handleAccountRemoval(commandData);
    }

    public static void runAccountCheck(EmailConfigurationService service,
            CommandRequest commandData) {
        service.handleAccountCheck(commandData);
    }

    public static void runPasswordUpdate(EmailConfigurationService service,
            CommandRequest commandData) {
        service.handleAccountPasswordUpdate(commandData);
    }

    public static void runSmimeCertsUpdate(EmailConfigurationService service,
            CommandRequest commandData) {
        service.handleSmimeCertsUpdate(commandData);
    }

    public static void runDatabaseUpgradeCheck(EmailConfigurationService service,
            CommandRequest commandData) {
        service.handleDatabaseUpgradeStatusCheck(commandData);
    }

    public static void runAccountConfiguration(EmailConfigurationService service,
            CommandRequest commandData) {
        service.handleAccountConfiguration(commandData);
    }

    /**
     * Reports whether an account with the given address exists: result_code 0 if the query returns
     * any row, otherwise -1, and the setup account flag mirrors that outcome.
     */
    public final void handleAccountCheck(CommandRequest commandData) {
        FileLogger.logInfo(TAG, "handleAccountCheck");

        EmailAccount account = null;
        int errorCode = 0;
        // Starts at -1, so an empty or missing emailId skips the query and reports failure.
        int resultCode = -1;
        commandData.getBundle().putInt("error_code", errorCode);
        String emailId = commandData.getBundle().getString("emailId");

        if (!TextUtils.isEmpty(emailId)) {
            String selection = "emailAddress=?";
            String[] selectionArgs = new String[] {
                    emailId
            };
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(EmailAccount.ACCOUNT_URI, Account2.ID_PROJECTION, selection,
                    selectionArgs, null);
            if (cursor == null) {
                throw new ProcessingException();
            }

            // When several rows match, account ends up as the last one read, and that account's
            // protocol version and server name are reported.
            while (cursor.moveToNext()) {
                long accountId = cursor.getLong(0);
                account = EmailAccount.getAccountById(this, accountId);
            }
            // Counts rows rather than loaded accounts, so result 0 can go out while account is
            // still null, in which case the extra fields are left out.
            if (cursor.getCount() > 0) {
                resultCode = 0;
            }
            cursor.close();
        }

        if (0 == resultCode) {
            SetupFlags.setAccountFlag(true);
        } else {
            SetupFlags.setAccountFlag(false);
        }
        commandData.getBundle().putInt("result_code", resultCode);

        if (account != null) {
            commandData.getBundle().putString("protocol_version",
                    account.protocolVersion);
            commandData.getBundle().putString("server_name", account.serverName);
        }
        sendResult(commandData);
    }

    /**
     * Full setup: builds the pending account from the bundle, deletes every stored account, then
     * validates; the reply is sent later by validateAccount or the methods it calls.
     */
    public final void handleAccountConfiguration(CommandRequest commandData) {
        FileLogger.logInfo(TAG, "handleAccountConfiguration");
        SetupState.setStep(1);
        // setupAccountInfo has already sent a failure reply before returning false, so returning
        // here without sending is enough.
        if (!setupAccountInfo(commandData)) {
            return;
        }

        SetupState.setPhase(4);
        commandData.getBundle().putInt("result_code", -1);
        commandData.getBundle().putInt("error_code", 0);

        String selection = null;
        ContentResolver cr = context.getContentResolver();
        // No selection, so every account row is deleted before the new one is validated; a failed
        // validation does not restore them.
        Cursor cursor = cr.query(EmailAccount.ACCOUNT_URI, Account2.ID_PROJECTION, selection, null, null);
        if (cursor == null) {
            throw new ProcessingException();
        }
        while (cursor.moveToNext()) {
            long accountId = cursor.getLong(0);
            FileLogger.logDebug(TAG, "deleting account " + accountId);
            Controller.getInstance(this).deleteAccount(accountId,
                    context);
        }
        cursor.close();
        SetupFlags.setAccountFlag(false);
        validateAccount(SetupState.getAccount(), commandData);
    }

    /**
     * Changes password, client certificate or sign-in mode of an existing account found by
     * emailId; result -1 is sent at once if no account matches.
     */
    public final void handleAccountUpdate(CommandRequest commandData) {
        FileLogger.logInfo(TAG, "handleAccountUpdate");
        commandData.getBundle().putInt("result_code", -1);
        commandData.getBundle().putInt("error_code", 0);

        long accountId = getAccountIdByEmail(commandData.getBundle().getString("emailId"));

        if (accountId == -1) {
            sendResult(commandData);
            return;
        }

        EmailAccount account = EmailAccount.getAccountById(this, accountId);
        account.getIncomingServer(this);
        // SSO requested in the bundle, or already set on the stored incoming server, skips the
        // comparison and applies the credentials directly.
        if ("Yes".equals(commandData.getBundle().getString("useAzureSSO")) ||
                account.incomingServer.useAzureSso) {
            applyCredentials(account, commandData.getBundle());
        } else {
            byte[] clientCert = commandData.getBundle().getByteArray("ClientCert");
            String password = commandData.getBundle().getString("password");
            // Arrays.equals treats two null arrays as equal, and an empty password counts as
            // keeping the saved one; for example the same certificate with password "" ends with
            // result 0 and no validation.
            if (Arrays.equals(clientCert, account.incomingServer.clientCert) &&
                    (TextUtils.equals(password, account.incomingServer.password)
                            || TextUtils.isEmpty(password))) {
                FileLogger.logDebug(TAG, "neither password nor cert is changed: do nothing");
                commandData.getBundle().putInt("result_code", 0);
                sendResult(commandData);
                return;
            } else {
                // A changed certificate with an empty password: the saved password is copied into
                // the bundle so applyCredentials does not clear it.
                if (TextUtils.isEmpty(password)) {
                    FileLogger.logDebug(TAG, "password is empty, and use saved one");
                    commandData.getBundle().putString("password",
                            account.incomingServer.password);
                }
                applyCredentials(account, commandData.getBundle());
            }
        }
        validateAccount(account, commandData);
    }

    /**
     * Stores a new password on the incoming server, records any accepted server certificate and
     * hostname, then validates the account with the new values.
     */
    public final void handleAccountPasswordUpdate(CommandRequest commandData) {
        FileLogger.logDebug(TAG, "Handle account password update");

        Bundle commandBundle = commandData.getBundle();
        long accountIdFromBundle = commandBundle.getLong("accountId", -1);
        String password = commandBundle.getString("password");

        long accountId = accountIdFromBundle;
        // -1, which is also the default when accountId is absent, falls back to the default
        // account.
        if (accountId == -1) {
            accountId = EmailAccount.getDefaultAccountId(this);
        }
        EmailAccount account = EmailAccount.getAccountById(this, accountId);

        if (account == null) {
            commandData.getBundle().putInt("result_code", -1);
            commandData.getBundle().putInt("error_code", 1);
            FileLogger.logError(TAG, "User tried to change password for an account that doesn't exist. "
                    + "accountId=" + accountId);
            sendResult(commandData);
            return;
        } else {
            // Fills emailId from the account so the reply carries the address even when the caller
            // sent only an id.
            if (commandBundle.getString("emailId") == null) {
                commandBundle.putString("emailId", account.emailAddress);
            }
        }

        AccountConfig incomingServer = account.getIncomingServer(this);
        incomingServer.password = password;
        // Written before validation, so a password that then fails validation stays stored.
        account.incomingServer.update(this, incomingServer.toContentValues());

        String acceptedServerCert = commandData.getBundle().getString("acceptedServerCert");
        if (!TextUtils.isEmpty(acceptedServerCert)) {
            ContentValues values = new ContentValues();
            // Marks certificate-store rows with this common name as status 1; setupAccountInfo
            // performs the same step during configuration.
            values.put("status", Integer.valueOf(1));
            getContentResolver().update(Account2.CertStore.CONTENT_URI, values, "commonName=?",
                    new String[] { acceptedServerCert });
        }

        String acceptedHostname = commandData.getBundle().getString("acceptedHostname");
        if (!TextUtils.isEmpty(acceptedHostname)) {
            Account2.HostnameStore.store(this, acceptedHostname, 1);
        }

        validateAccount(account, commandData);
    }

    /**
     * Queries the provider's getDBKey path and then opens the writable database, reporting 0 as
     * long as opening does not throw; a failing query is only logged.
     */
    public final void handleDatabaseUpgradeStatusCheck(CommandRequest commandData) {
        FileLogger.logInfo(TAG, "handleDatabaseUpgradeStatusCheck");
        AppContext appContext = AppContext.getInstance();

        Cursor c = null;
        Uri uri = Uri.parse(Account2.BASE_URI + "/getDBKey");

        try {
            // The cursor is closed unread, so only the provider's handling of the query matters
            // here.
            c = appContext.getContentResolver().query(uri, null, null, null, null);
        } catch (Exception e) {
            FileLogger.logError(TAG, e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        appContext.getKeystoreHolder().getDatabaseHelper().getWritableDatabase();
        commandData.getBundle().putInt("result_code", 0);
        sendResult(commandData);
    }

    /**
     * Deletes every account while the app is flagged as wiping; executeCommand meanwhile answers
     * other commands with -1 and a repeated delete with 0.
     */
    public final void handleAccountRemoval(CommandRequest commandData) {
        FileLogger.logInfo(TAG, "handleAccountRemoval");
        Context context = this;
        EmailWipeService.startService(context);
        final AppContext app = (AppContext) getApplication();
        app.prepareWipe();
        AppContext.setWiping(true);
        // success is ANDed over every deletion, so one false return or any exception makes the
        // result -1; deletions after an exception are not attempted.
        boolean success = true;
        try {
            IntentHelper.sendRefreshWidgetsBroadcast(this);

            Long[] accountIds = getAccountIds(false);
            for (long accountId : accountIds) {
                boolean deleted = Controller.getInstance(this).deleteAccount(accountId, this);
                FileLogger.logInfo(TAG, "Deleting account with id " + accountId + ", is deleted:"
                        + deleted);
                success &= deleted;
            }
        } catch (Exception ex) {
            FileLogger.logError(TAG, ex, "Caught exception during email wipe");
            success = false;
        }

        // Cleared before the reply is sent, so a command arriving after the reply is processed
        // normally.
        AppContext.setWiping(false);

        // A failure to reach the caller is only logged and does not keep the wipe service from
        // being stopped below.
        try {
            commandData.getBundle().putInt("result_code", success ? 0 : -1);
            sendResult(commandData);
        } catch (Exception ex) {
            FileLogger.logError(TAG, ex, "Failed sending result back to agent");
        }

        EmailWipeService.stopService(context);

        // Only a full success clears the account flag and invalidates the SDK; a partial wipe
        // leaves both as they were.
        if (success) {
            FileLogger.logInfo(TAG, "Email wipe succeeded");
            SetupFlags.setAccountFlag(false);
            SdkActivator.handleSdkInvalidation(true);
        } else {
            FileLogger.logError(TAG, "Email wipe failed");
        }
    }

    /**
     * Reapplies policies to every stored account, imports S/MIME certificates when the bundle
     * carries them and schedules a refresh; it answers -1 only when emailId matches no account.
     */
    public void handleSetPolicies(CommandRequest commandData) {
        FileLogger.logDebug(TAG, "handleSetPolicies");
        commandData.getBundle().putInt("result_code", -1);
        commandData.getBundle().putInt("error_code", 0);

        String emailId = commandData.getBundle().getString("emailId");
        long accountId = getAccountIdByEmail(emailId);
        if (-1 == accountId) {
            sendResult(commandData);
            FileLogger.logWarning(TAG, "No email id found.");
            return;
        }
        SyncOptions syncOptions = null;
        // A null account means all accounts, null SyncOptions means a fresh object per account,
        // and false keeps each account's own sync interval and starting lookback.
        applyEmailPolicies(null, commandData.getBundle(), syncOptions, false);
        // containsKey checks presence only, so the key triggers the import whatever its value.
        if (commandData.getBundle().containsKey("smimeEncryptionAndSigningCertsIncluded")) {
            EmailAccount account = EmailAccount.getAccountById(this, accountId);
            if (account != null && importSmimeCerts(commandData.getBundle(), account)) {
                SetupState.saveAccount(account);
                AccountCommitter.commit(this, account);
            }
        }
        SyncScheduler.scheduleRefresh(this);
        commandData.getBundle().putInt("result_code", 0);
        sendResult(commandData);
    }

    /**
     * Updates status flags on the default account's SyncOptions and answers 0 whether or not such
     * options exist.
     */
    public void handleSetStatuses(CommandRequest commandData) {
        FileLogger.logInfo(TAG, "handleSetStatuses");
        commandData.getBundle().putInt("result_code", 0);
        long accountId = EmailAccount.getDefaultAccountId(this);

        SyncOptions syncOptions = SyncOptions.forAccount(this, accountId);
        if (null != syncOptions) {
            for (String key : statusKeys) {
                String value = commandData.getBundle().getString(key);
                // An absent key leaves the stored value alone; any present value other than "Yes"
                // turns the flag off.
                if (value != null) {
                    if ("OOC".equals(key)) {
                        syncOptions.oocEnabled = "Yes".equals(value);
                    }
                }
            }
            // isSaved picks between updating the existing row and inserting a new one.
            if (syncOptions.isSaved()) {
                syncOptions.update(this, syncOptions.toContentValues());
            } else {
                syncOptions.save(this);
            }
        } else {
            FileLogger.logWarning(TAG, "Policy is null.");
        }

        sendResult(commandData);
    }

    /**
     * Imports S/MIME certificates into the account found by emailId and reports 0; an unknown
     * address gets -1.
     */
    public final void handleSmimeCertsUpdate(CommandRequest commandData) {
        FileLogger.logInfo(TAG, "handleSmimeCertsUpdate");
        commandData.getBundle().putInt("result_code", -1);
        commandData.getBundle().putInt("error_code", 0);

        long accountId = getAccountIdByEmail(commandData.getBundle().getString("emailId"));

        if (accountId == -1) {
            sendResult(commandData);
        } else {
            EmailAccount account = EmailAccount.getAccountById(this, accountId);
            // importSmimeCerts returns true on every path, so the account is saved and committed
            // each time.
            if (importSmimeCerts(commandData.getBundle(), account)) {
                SetupState.saveAccount(account);
                AccountCommitter.commit(this, account);
            }
            commandData.getBundle().putInt("result_code", 0);
            sendResult(commandData);
        }
    }

    /**
     * Stores a new secondary client certificate: on both server configs of an existing account, or
     * on the pending configuration when the address matches only that. result_code stays -1
     * whenever the certificate data is missing.
     */
    public void handleUpdateSecondaryCert(CommandRequest commandData) {
        FileLogger.logInfo(TAG, "handleUpdateSecondaryCert");
        commandData.getBundle().putInt("result_code", -1);
        commandData.getBundle().putInt("error_code", 0);

        String affectedUserEmail = commandData.getBundle().getString("secondaryCertEmail");
        long accountId = getAccountIdByEmail(affectedUserEmail);
        // A -1 from the lookup is passed on unchanged; a null account sends control to the
        // pending-configuration branch.
        EmailAccount account = EmailAccount.getAccountById(this, accountId);
        if (null != account) {
            AccountConfig incomingServer = account.getIncomingServer(this);
            AccountConfig outgoingServer = account.getOutgoingServer(this);
            if (null == incomingServer || null == outgoingServer) {
                FileLogger.logError(TAG, "HostAuth not found for email: ", affectedUserEmail);
            } else {
                ContentValues updateValues = new ContentValues();
                updateValues.put(
                        "certAlias",
                        commandData.getBundle().getString(
                                "secondaryCertId"));
                updateValues.put(
                        "certPassword",
                        commandData.getBundle().getString(
                                "secondaryCertPassword"));
                byte[] secondaryCertData = commandData.getBundle()
                        .getByteArray("secondaryCertData");
                if (null != secondaryCertData) {
                    // Alias and password are written only together with the data; without data
                    // neither server config is updated.
                    updateValues.put("clientCert", secondaryCertData);

                    incomingServer.update(
                            EmailConfigurationService.this, updateValues);
                    outgoingServer.update(
                            EmailConfigurationService.this, updateValues);

                    commandData.getBundle().putInt("result_code", 0);
                } else {
                    FileLogger.logError(TAG, "Alias, password or cert data was empty for email: ", affectedUserEmail);
                }
            }
        } else {
            PendingConfigurationInfo pendingConfigInfo =
                    PendingConfigurationInfo.getPendingConfigurationInfo(this);
            // The pending entry is used only when its address equals the one in the command.
            if (pendingConfigInfo != null && affectedUserEmail.equals(pendingConfigInfo.mEmailAddress)) {
                pendingConfigInfo.mCertAlias =
                        commandData.getBundle().getString("secondaryCertId");
                pendingConfigInfo.mCertPassword =
                        commandData.getBundle().getString("secondaryCertPassword");
                byte[] secondaryCertData = commandData.getBundle().getByteArray("secondaryCertData");

                if (null != secondaryCertData) {
                    pendingConfigInfo.mCertData = secondaryCertData;
                    // mState is set to 1 and the whole entry saved before the notification for
                    // that address is shown.
                    pendingConfigInfo.mState = 1;
                    PendingConfigurationInfo
                            .setPendingConfigurationInfo(EmailConfigurationService.this, pendingConfigInfo);
                    NotificationController
                            .getInstance(EmailConfigurationService.this)
                            .showCertificateNotification(pendingConfigInfo.mEmailAddress);
                    commandData.getBundle().putInt("result_code", 0);
                } else {
                    FileLogger.logError(TAG, "Alias, password or cert data was empty for email: ", affectedUserEmail);
                }
            } else {
                FileLogger.logError(TAG, "Pending configuration not found for email: ", affectedUserEmail);
            }
        }
        sendResult(commandData);
    }

    /**
     * Every handler ends here; the bundle's String values are encrypted in place, so the bundle
     * must not be read as plain text afterwards. Any failure, in encryption or in the callback, is
     * only logged.
     */
    public final void sendResult(CommandRequest commandData) {
        FileLogger.logInfo(TAG, "Sending result back for command:- " + commandData.getCommand());

        try {
        	encryptBundle(commandData);
            commandData.getCallback().onResult(commandData.getCommand(),
                    commandData.getBundle());
        } catch (Exception e) {
            FileLogger.logError(TAG, e, "Error in sending email command result");
        }
    }

    /**
     * Decodes a Base64 PKCS#12 blob and imports it under the account's address; returns the stored
     * entries, or an empty list when the data is missing or empty, the password is empty, or the
     * import stores nothing.
     */
    public final List<StoredCertificate> importSmimeCert(ContextSingleton context, EmailAccount partialAccount, SMIMESettingsInfo smimeSettings,
            String certId, String certPassword, String certData) {
        List<StoredCertificate> storedCerts = null;
        byte[] decodedCertData = (null != certData) ?
                                      Base64.decode(certData, Base64.DEFAULT) : null;

        if (decodedCertData != null &&
                decodedCertData.length != 0 &&
                !TextUtils.isEmpty(certPassword)) {
            storedCerts = context.importPkcs12(
                    new ByteArrayInputStream(decodedCertData),
                    certPassword,
                    true,
                    partialAccount.emailAddress).entries;
            // A null or empty entry list from the import falls through to the empty-list return
            // below.
            if (storedCerts != null && storedCerts.size() > 0) {
                FileLogger.logInfo(TAG, "SMIME certs stored in key store");
                return storedCerts;
            }
            FileLogger.logInfo(TAG, "Failed to store certs into keystore");
        } else {
            FileLogger.logWarning(TAG, "SMIME cert not stored in key store. Cert data null: " +
                    (decodedCertData == null), ", Cert password empty: " + TextUtils.isEmpty(certPassword));
        }

        return new ArrayList<StoredCertificate>();
    }

    /**
     * Imports parallel arrays where index i of ids, passwords and data form one certificate; any
     * null array or a length mismatch imports nothing, so three ids with two passwords return an
     * empty list.
     */
    public final List<StoredCertificate> importAdditionalCerts(ContextSingleton context, EmailAccount account,
            SMIMESettingsInfo smimeSettings, String [] certIds, String [] certPasswords, String [] certDatas) {
        List<StoredCertificate> retStoredCerts = new ArrayList<StoredCertificate>();

        if (certIds == null || certPasswords == null || certDatas == null) {
            FileLogger.logInfo(TAG, "no additional certs to import");
            return retStoredCerts;
        }
        if (certIds.length != certPasswords.length || certIds.length != certDatas.length) {
            FileLogger.logError(TAG,"array sizes do not match for cert import: ids.size=" +
                    certIds.length + " passwords.size=" + certPasswords.length + " datas.size=" +
                    certDatas.length);
            return retStoredCerts;
        }

        for (int i = 0; i < certIds.length; i++) {
            List<StoredCertificate> storedCerts = importSmimeCert(context, account, smimeSettings, certIds[i],
                    certPasswords[i], certDatas[i]);
            if (storedCerts != null) {
                retStoredCerts.addAll(storedCerts);
            }
        }
        return retStoredCerts;
    }

    /**
     * Acts only when S/MIME policy is on and certificates come from CLOUD_EXTENDER: imports the
     * signing and encryption certificates plus additional ones, records the fingerprints of the
     * chosen keys, and deletes this address's earlier entries that the import did not produce. The
     * settings JSON is written back either way and true is returned.
     */
    public final boolean importSmimeCerts(Bundle commandBundle, EmailAccount partialAccount) {
        SMIMESettingsInfo smimeSettings = SMIMESettingsInfo.fromJson(partialAccount.smimeSettings);
        ContextSingleton context = ContextSingleton.getInstance(this);

        if (smimeSettings.mPolicyEnabled &&
            smimeSettings.mPolicyCertificateSource == SMIMESettingsInfo.SmimeCertificateSource.CLOUD_EXTENDER) {

            List<StoredCertificate> storedCerts = new ArrayList<StoredCertificate>();

            String smimeSigningCertId = commandBundle.getString("smimeSigningCertId");
            String smimeSigningCertPassword = commandBundle.getString("smimeSigningCertPassword");

            byte[] smimeSigningCertDataBytes = commandBundle.getByteArray("smimeSigningCertData");
            if (smimeSigningCertDataBytes != null) {
                // The byte array is turned into a String because importSmimeCert expects Base64
                // text.
                String smimeSigningCertData = new String(smimeSigningCertDataBytes);
                List<StoredCertificate> storedSignCerts = importSmimeCert(context, partialAccount, smimeSettings, smimeSigningCertId,
                        smimeSigningCertPassword, smimeSigningCertData);
                // Only the first entry holding a private-key fingerprint becomes the signing key;
                // other entries from the same file are not added to storedCerts, which decides
                // what the pruning below keeps.
                for (StoredCertificate cert : storedSignCerts) {
                    if (cert.hasPrivateKeyFingerprint()) {
                        smimeSettings.mSignCertificateKey = cert.getFingerprint();
                        storedCerts.add(cert);
                        break;
                    }
                }
            }

            String smimeEncryptionCertId = commandBundle.getString("smimeEncryptionCertId");
            String smimeEncryptionCertPassword = commandBundle.getString("smimeEncryptionCertPassword");

            byte[] smimeEncryptionCertDataBytes = commandBundle.getByteArray("smimeEncryptionCertData");
            if (smimeEncryptionCertDataBytes != null) {
                String smimeEncryptionCertData = new String(smimeEncryptionCertDataBytes);
                List<StoredCertificate> storedEncryCerts = importSmimeCert(context, partialAccount, smimeSettings, smimeEncryptionCertId,
                        smimeEncryptionCertPassword, smimeEncryptionCertData);
                for (StoredCertificate cert : storedEncryCerts) {
                    if (cert.hasPrivateKeyFingerprint()) {
                        smimeSettings.mEncryptCertificateKey = cert.getFingerprint();
                        storedCerts.add(cert);
                        break;
                    }
                }
            }

            String [] encryptionCertAdditionalIds = commandBundle.getStringArray("smimeEncryptionCertAdditionalIds");
            String [] encryptionCertAdditionalPasswords = commandBundle.getStringArray("smimeEncryptionCertAdditionalPasswords");
            String [] encryptionCertAdditionalDatas = commandBundle.getStringArray("smimeEncryptionCertAdditionalDatas");
            List<StoredCertificate> storedEncryptionAdditionalCerts = importAdditionalCerts(context, partialAccount, smimeSettings,
                    encryptionCertAdditionalIds, encryptionCertAdditionalPasswords, encryptionCertAdditionalDatas);
            // Additional certificates are kept only if they carry a private-key fingerprint, and
            // none of them changes the recorded sign or encrypt key.
            for (StoredCertificate cert : storedEncryptionAdditionalCerts) {
                if (cert.hasPrivateKeyFingerprint()) {
                    storedCerts.add(cert);
                }
            }

            String [] signingCertAdditionalIds = commandBundle.getStringArray("smimeSigningCertAdditionalIds");
            String [] signingCertAdditionalPasswords = commandBundle.getStringArray("smimeSigningCertAdditionalPasswords");
            String [] signingCertAdditionalDatas = commandBundle.getStringArray("smimeSigningCertAdditionalDatas");
            List<StoredCertificate> storedSigningAdditionalCerts = importAdditionalCerts(context, partialAccount, smimeSettings,
                    signingCertAdditionalIds, signingCertAdditionalPasswords, signingCertAdditionalDatas);
            for (StoredCertificate cert : storedSigningAdditionalCerts) {
                if (cert.hasPrivateKeyFingerprint()) {
                    storedCerts.add(cert);
                }
            }

            // Earlier entries are fetched after the new imports, and the fingerprint set decides
            // which survive: old A and B with a new import of B and C deletes only A.
            List<StoredCertificate> previousStoredCerts = context.findByEmail(partialAccount.emailAddress, 1);
            Set<String> storedCertFingerprints = new HashSet<String>();
            for (StoredCertificate storedCert : storedCerts) {
                storedCertFingerprints.add(storedCert.getFingerprint());
            }

            // Remove private certificates of this account that were not part of this import
            for (StoredCertificate cert : previousStoredCerts) {
                if (!storedCertFingerprints.contains(cert.getFingerprint())) {
                    context.deleteEntry(cert);
                }
            }
        }

        // Written back even when the policy branch was skipped, which reserializes the settings
        // unchanged.
        partialAccount.smimeSettings = smimeSettings.toJson();

        return true;
    }

    /**
     * Validates against the server and hands the outcome to onAccountConfigureResult; a
     * MessagingException becomes a -1 reply carrying the exception's code and message.
     */
    public final void validateAccount(EmailAccount account, CommandRequest commandData) {
        try {
            // Cookies from a previous attempt are cleared first so validation starts without them;
            // saveAccountConfiguration later moves the new ones to the account.
            CookieHandler cookieJar = CookieHandler.getDefault();
            if (cookieJar instanceof CookieStoreManager) {
                ((CookieStoreManager) cookieJar).clearAllCookies();
            }
            AccountValidator accountValidator = AccountValidator.validate(account, context);

            // Set on a static field and reset to null in finally, so the headers from this request
            // do not outlive it.
            EasSyncTask.fallbackHeadersJson = commandData.getBundle().getString("configuredHTTPHeaders");
            Bundle accountValidatorResult = accountValidator.getResultBundle();
            // A missing result bundle counts as 0, which onAccountConfigureResult treats as a
            // failure.
            int validationResult = accountValidatorResult != null ?
                    accountValidatorResult.getInt("validate_result_code") :
                    0;
            onAccountConfigureResult(
                    account,
                    validationResult,
                    accountValidatorResult,
                    commandData);
        } catch (MessagingException ex) {
            FileLogger.logError(TAG, ex, "MessagingException ");
            commandData.getBundle().putInt("result_code", -1);
            commandData.getBundle().putInt("error_code", ex.getCode());
            commandData.getBundle().putString("error_message", ex.getMessage());
            SetupFlags.setAccountFlag(false);
            sendResult(commandData);
        } finally {
            EasSyncTask.fallbackHeadersJson = null;
        }
    }

    /**
     * Only validator codes -1 and 7 lead to saving; any other code is sent back as error_code with
     * the validator's exception and retry hint. For example code 0 with no bundle gives result -1,
     * error_code 0 and should_retry false.
     */
    public final void onAccountConfigureResult(EmailAccount account, int resultCode,
            Bundle resultBundle, CommandRequest commandData) {
        FileLogger.logDebug(TAG, "onAccountConfigureResult: " + resultCode);
        if (-1 == resultCode || 7 == resultCode) {
            saveAccountConfiguration(account, commandData, resultBundle);
        } else {
            commandData.getBundle().putInt("result_code", -1);
            commandData.getBundle().putInt("error_code", resultCode);
            commandData.getBundle().putSerializable(
                    "error_exception",
                    resultBundle != null ?
                            resultBundle.getSerializable("validate_error_exception") : null);
            boolean shouldRetry = resultBundle != null &&
                    resultBundle.getBoolean("validate_should_retry", false);
            commandData.getBundle().putBoolean("should_retry", shouldRetry);

            SetupFlags.setAccountFlag(false);
            sendResult(commandData);
        }
    }

    /**
     * Last step of a new-account save: adjusts flags, commits once more and finishes setup, which
     * sends the reply.
     */
    public final void optionsComplete(CommandRequest commandData) {
        FileLogger.logDebug(TAG, "optionsComplete");
        EmailAccount account = SetupState.getAccount();
        // Parsed as (flags & ~0x10) | 0xf6402000: bit 0x10, set in saveAccountConfiguration before
        // its commit, is cleared here and the constant's bits are added.
        account.flags = account.flags & ~0x10 | 0xf6402000;
        SetupState.saveAccount(account);
        AccountCommitter.commit(EmailConfigurationService.this, account);
        finishSetup(commandData);

    }

    public final void setAccountIdentity(String senderName, String emailAddress,
            boolean defaultAccount) {
        EmailAccount account = SetupState.getAccount();
        account.setSenderName(senderName);
        account.setEmailAddress(emailAddress);
        account.setIsDefault(defaultAccount);
        SetupState.setDefaultState(defaultAccount);
    }

    /**
     * Persists only senderName on the account row, refreshes notification channels, sync,
     * configuration and cache, and opens the welcome screen for the account; sendResult comes
     * last, after the setup flag and configured address are set.
     */
    public final void finishSetup(CommandRequest commandData) {
        EmailAccount account = SetupState.getAccount();
        ContentValues cv = new ContentValues();
        cv.put("senderName", account.getSenderName());
        account.update(this, cv);

        NotificationChannels.createChannels(this);
        SyncScheduler.refreshAccounts(this);

        ConfigChecker.check(this);
        CacheCleaner.clearCache(this);

        Intent welcomeIntent = Welcome.buildAccountIntent(this, account.id);
        startActivity(welcomeIntent);

        commandData.getBundle().putInt("result_code", 0);
        SetupFlags.setAccountFlag(true);
        AppContext.getInstance().setConfiguredEmail(account.emailAddress);
        FeatureFlags.refresh(this);
        sendResult(commandData);
    }

    /**
     * Two paths: an already saved account gets cookies, auth failures and, for password or email
     * updates, sync restarted, for itself and its delegates; a new account gets flags, server
     * details, default status, system sync settings, policies and certificates before
     * optionsComplete replies.
     */
    public final void saveAccountConfiguration(EmailAccount account, CommandRequest commandData,
            Bundle resultBundle) {
        FileLogger.logDebug(TAG, "saveAccountConfiguration");
        commandData.getBundle().putInt("result_code", -1);
        commandData.getBundle().putInt("error_code", 0);
        CookieHandler cookieJar = CookieHandler.getDefault();
        CookieRepository cookieStore = ExchangeServiceBase.getCookieStore();
        NotificationController nc = NotificationController.getInstance(EmailConfigurationService.this);
        // The authentication notification is cancelled on both paths before anything else is
        // saved.
        nc.cancelAuthNotification(account.id);

        if (account.isSaved()) {

            // Validation cookies move to the account id and the repository's cookies for that id
            // are then cleared, each only when the handler or store has the expected type.
            if (cookieJar instanceof CookieStoreManager) {
                ((CookieStoreManager) cookieJar).moveValidationCookies(account.id);
                if (cookieStore instanceof AccountCookieJar) {
                    ((AccountCookieJar) cookieStore).clearCookies(account.id);
                }
            }

            commandData.getBundle().putInt("result_code", 0);

            List<EmailAccount> relatedAccountList = account.getDelegates(this);
            SetupFlags.setAccountFlag(true);
            account.resetAuthFailures(this);

            for (EmailAccount delegate : relatedAccountList) {
                if (cookieStore instanceof AccountCookieJar) {
                    ((AccountCookieJar) cookieStore).clearCookies(delegate.id);
                }
                delegate.resetAuthFailures(this);
            }

            // Only these two commands restart sync; a configure command reaching this branch just
            // resets failures and replies.
            if (COMMAND_UPDATE_PASSWORD.equals(commandData.getCommand()) ||
                    COMMAND_UPDATE_EMAIL.equals(commandData.getCommand())) {
                nc.cancelAccountNotification(account.id);
                ExchangeService.restartAccountSync(EmailConfigurationService.this, account.id, false, false);

                for (EmailAccount delegate : relatedAccountList) {
                    nc.cancelAccountNotification(delegate.id);
                    ExchangeService.restartAccountSync(EmailConfigurationService.this, delegate.id, false, false);
                }
            }
            sendResult(commandData);
            return;
        } else {
            // Bit 0 is cleared and the first constant ORed in; the second constant is used instead
            // for EWS accounts, or when getVersion yields 12.0 or more, such as for 14.1.
            int flags = account.getFlags() & ~1;
            int newFlags = 0x83fc001 | flags;

            // Server name, protocol version, security sync key and EWS URL come from the
            // validator's account if it sent one; otherwise the current values stay.
            EmailAccount accountFromServer = (EmailAccount)
                    resultBundle.getParcelable("validate_bundle_account_info");

            if (null != accountFromServer) {
                account.serverName = accountFromServer.serverName;
                account.protocolVersion = accountFromServer.protocolVersion;
                account.securitySyncKey = accountFromServer.securitySyncKey;
                account.ewsUrl = accountFromServer.ewsUrl;
                if (account.isEwsAccount()) {
                    newFlags = 0x83fd881 | flags;
                } else {
                    String protocolVersionStr = account.protocolVersion;
                    // A null protocol version keeps the first constant.
                    if (protocolVersionStr != null) {
                        Double protocolVersion = FeatureFlags.getVersion(protocolVersionStr);
                        if (protocolVersion >= 12.0) {
                            newFlags = 0x83fd881 | flags;
                        }
                    }
                }
            }

            account.setFlags(newFlags);

            account.setIsDefault(true);

            // Checked after the flags are set but before the commit; a missing incoming server
            // throws out of the handler with no reply sent.
            if (account.incomingServer == null) {
                throw new IllegalStateException("in AccountSetupOptions with null mHostAuthRecv");
            }

            // Bit 0x10 is set for this commit and cleared again in optionsComplete.
            account.flags |= 0x10;
            SetupState.saveAccount(account);
            AccountCommitter.commit(EmailConfigurationService.this, account);

            // A committed id other than 1 is rewritten to 1 in the provider and the in-memory id
            // follows; for example id 3 has its row's _id changed to 1 and mailboxId cleared.
            if (account.id != 1) {
                FileLogger.logWarning(TAG, "The primary account has the wrong ID. " +
                        "This is probably because the wipe was not completed successfully. " +
                        "Account ID has been reset.");
                long accountId = account.id;
                account.id = 1L;
                account.mailboxId = null;
                ContentValues cv = new ContentValues();
                cv.put("_id", Long.valueOf(1L));
                context.getContentResolver().update(
                        ContentUris.withAppendedId(EmailAccount.ACCOUNT_URI,
                                accountId), cv, null, null);
            }

            // System account keyed by the email address; each authority below is made syncable and
            // set to sync automatically for it.
            Account systemAccount = new Account(account.emailAddress,
                    "com.zalrenex.maas360.exchange");

            // Cookies move after any id reset above, so they land under the final id.
            if (cookieJar instanceof CookieStoreManager) {
                ((CookieStoreManager) cookieJar).moveValidationCookies(account.id);
            }

            ContentResolver.setIsSyncable(systemAccount,
                    "com.zalrenex.maas360.providers.contacts", 1);

            ContentResolver.setSyncAutomatically(systemAccount,
                    "com.zalrenex.maas360.providers.contacts", true);

            ContentResolver.setIsSyncable(systemAccount,
                    "com.zalrenex.maas360.calendar", 1);
            ContentResolver.setSyncAutomatically(systemAccount,
                    "com.zalrenex.maas360.calendar", true);

            ContentResolver.setIsSyncable(systemAccount,
                    "com.zalrenex.maas360.tasks", 1);
            ContentResolver.setSyncAutomatically(systemAccount,
                    "com.zalrenex.maas360.tasks", true);

            ContentResolver.setIsSyncable(systemAccount,
                    "com.zalrenex.maas360.notes", 1);
            ContentResolver.setSyncAutomatically(systemAccount,
                    "com.zalrenex.maas360.notes", true);

            ContentResolver.setIsSyncable(systemAccount,
                    "com.zalrenex.maas360.email.provider", 1);
            ContentResolver.setSyncAutomatically(systemAccount,
                    "com.zalrenex.maas360.email.provider", true);

            // newAccount is true only when the validator reported no existing account info; only
            // then does applyEmailPolicies also write the interval and starting lookback.
            applyEmailPolicies(
                    account,
                    commandData.getBundle(),
                    (SyncOptions) resultBundle
                            .getParcelable("validate_policy_set"),
                    (resultBundle
                            .getParcelable("validate_bundle_existing_account_info") == null));

            boolean smimeSettingsUpdated = importSmimeCerts(commandData.getBundle(), account);

            if (smimeSettingsUpdated) {
                SetupState.saveAccount(account);
                AccountCommitter.commit(this, account);
            }
            // optionsComplete sends the reply through finishSetup, so this path sends nothing
            // itself.
            optionsComplete(commandData);
        }
    }

    /**
     * Replaces the trusted-certificate fingerprint list with the certificates in the policy: each
     * Base64 entry is imported as X.509, fingerprints are collected, and older fingerprints
     * missing from the new list are deleted from the store. With old A and B and policy B and C, A
     * is deleted and the list becomes B, C. Nothing happens when S/MIME policy is off.
     */
    public final void loadTrustedCerts(SMIMESettingsInfo smimeSettings, Bundle filteredPolicies) {
        if (smimeSettings.mPolicyEnabled) {
            ContextSingleton context = ContextSingleton.getInstance(this);
            List<String> storedTrustedCertsFp = new ArrayList<String>();
            ArrayList<String> certs = filteredPolicies.getStringArrayList("smimeTrustedCertificate");
            if (certs != null) {
                for(String cert: certs) {
                    byte[] certData = Base64.decode(cert, Base64.DEFAULT);
                    ByteArrayInputStream certDataStream = new ByteArrayInputStream(certData);
                    // Only the first entry of each import is used.
                    StoredCertificate entry = context.importX509(certDataStream, true).entries.get(0);
                    if (entry != null) {
                        FileLogger.logInfo(TAG, "SMIME trusted cert stored in key store for: ", entry.getIssuerCommonName());
                        storedTrustedCertsFp.add(entry.getFingerprint());
                    } else {
                        FileLogger.logError(TAG, "Error in storing SMIME trusted cert in key store");
                    }
                }
            } else {
                // With no certificates in the policy the new list stays empty, so every previously
                // trusted entry is deleted below.
                FileLogger.logInfo(TAG, "No SMIME trusted certs present");
            }

            if (smimeSettings.mPolicyTrustedCertificates != null) {
                for(String oldCertsFp: smimeSettings.mPolicyTrustedCertificates) {
                    if (!storedTrustedCertsFp.contains(oldCertsFp)) {
                        StoredCertificate cert = context.getEntryByFingerprint(oldCertsFp);
                        if (cert != null) {
                            context.deleteEntry(cert);
                        }
                    }
                }
            }

            smimeSettings.mPolicyTrustedCertificates = storedTrustedCertsFp.toArray(new String[storedTrustedCertsFp.size()]);
        }
    }

    /**
     * Applies a policy bundle to one account or, with specificAccount null, to all accounts after
     * removeStaleAccounts prunes them. Per account it sets lookbacks, signature and S/MIME
     * settings, commits the account, then fills SyncOptions, saves them through SecurityPolicy and
     * triggers contact resyncs and logon-hours scheduling where needed.
     */
    public final void applyEmailPolicies(EmailAccount specificAccount,
            Bundle filteredPolicies, SyncOptions newAccountPolicy, boolean newAccount) {
        FileLogger.logInfo(TAG, "setEmailPolicies specificAccount=" + specificAccount
                + " newAccountPolicy=" + newAccountPolicy
                + " newAccount=" + newAccount);

        String policySignature = null;
        String restrictNativeContactsLookUpPolicyEnforcement = null;
        boolean allowEmptyContactLookup = true;

        boolean configexportContactToGooglePolicy = false;
        boolean configexportContactToGoogleUserValue = false;

        SetupFlags.reset();

        List<EmailAccount> accounts = new ArrayList<EmailAccount>();
        List<EmailAccount> ewsAccounts = EmailAccount.getAllAccounts(this);
        // Runs before the loop even when a specific account is given.
        removeStaleAccounts(ewsAccounts);
        if (null != specificAccount) {
            accounts.add(specificAccount);
        } else {
            accounts = ewsAccounts;
        }

        LogonHoursInfo logonHoursInfo = LogonHoursInfo.fromPolicies(this, false);

        for (EmailAccount account : accounts) {
            FileLogger.logDebug(TAG, "Setting policies on account " + account.emailAddress);

            SyncOptions syncOptions = null;

            // Parsed per account from the same bundle; applied to the account only when new, but
            // stored in SyncOptions for every account.
            int syncInterval = parseSyncInterval(filteredPolicies.getString("sync_interval"));

            if (newAccount) {
                account.setSyncInterval(syncInterval);
            }
            int syncEmailLookback = parseLookback(5,
                    filteredPolicies.getString("email_look_back"));

            int defaultSyncEmailLookback = parseLookback(2,
                    filteredPolicies.getString("default_email_look_back"));

            // New accounts start at the default lookback and the policy maximum then caps it:
            // default "1 month" (5) with policy "1 week" (3) ends at 3.
            if (newAccount) {
                account.setSyncLookback(defaultSyncEmailLookback);
            }
            // Lookback is only ever lowered here: policy 3 against an account at 2 leaves 2.
            if (syncEmailLookback < account.getSyncLookback()) {
                account.setSyncLookback(syncEmailLookback);
            }

            int syncCalendarLookback = parseLookback(5,
                    filteredPolicies.getString("calendar_look_back"));

            if (syncCalendarLookback < account.getCalendarSyncLookback()) {
                account.setCalendarSyncLookback(syncCalendarLookback);
            }

            policySignature = filteredPolicies.getString("policy_email_signature");
            account.setPolicySignature(policySignature);

            restrictNativeContactsLookUpPolicyEnforcement = filteredPolicies
            .getString("restrictNativeContactsLookUp");

            // Empty or "Yes" allows empty contact lookup; any other value, such as "No", disallows
            // it.
            allowEmptyContactLookup = TextUtils.isEmpty(restrictNativeContactsLookUpPolicyEnforcement) ||
            "Yes".equalsIgnoreCase(restrictNativeContactsLookUpPolicyEnforcement);

            configexportContactToGooglePolicy = "Yes".equalsIgnoreCase(filteredPolicies
                    .getString("exportContactsToGooglePolicy"));

            configexportContactToGoogleUserValue = "Yes".equalsIgnoreCase(filteredPolicies
                    .getString("exportContactsToGoogleUserValue"));

            SMIMESettingsInfo smimeSettings = SMIMESettingsInfo.fromJson(account.smimeSettings);
            if (smimeSettings == null) {
                smimeSettings = new SMIMESettingsInfo();
            }
            // Only the reserved-id account gets the S/MIME policy; every other account is reset to
            // default settings.
            if (account.isReservedId()) {
                smimeSettings.mPolicyEnabled = "Yes".equalsIgnoreCase(filteredPolicies.getString("enableSmime"));
                smimeSettings.mPolicyCertificateSource =
                    SMIMESettingsInfo.SmimeCertificateSource.lookup(
                            filteredPolicies.getString("smimeCertificateSource"));
                smimeSettings.mPolicyAlwaysSign = "Yes".equalsIgnoreCase(filteredPolicies.getString("alwaysSignOutgoingMails"));
                smimeSettings.mPolicyForceEncryptionOnDomains = filteredPolicies.getString("disallowedDomainsForUnencryptedMessage");
                smimeSettings.mPolicyAlwaysTripleWrap = "Yes".equalsIgnoreCase(filteredPolicies.getString("applyTripleWrappingOfMessage"));
                smimeSettings.mPolicyAllowCustomization = "Yes".equalsIgnoreCase(filteredPolicies.getString("allowSmimeControlsCustomizationPerMessage"));
                smimeSettings.mPolicySigningCertId = filteredPolicies.getString("smimeSigningCertId");
                smimeSettings.mPolicyEncryptionCertId = filteredPolicies.getString("smimeEncryptionCertId");

                loadTrustedCerts(smimeSettings, filteredPolicies);

                FileLogger.logInfo(TAG, "Applying SMIME policy: " + smimeSettings);
            } else {
                smimeSettings = new SMIMESettingsInfo();
            }
            account.smimeSettings = smimeSettings.toJson();

            // Committed before SyncOptions are filled, and possibly again further down.
            SetupState.saveAccount(account);
            AccountCommitter.commit(EmailConfigurationService.this, account);

            // When newAccountPolicy is given, that same object is filled for every account in the
            // loop; otherwise each account gets a new one.
            syncOptions = newAccountPolicy;
            if (null == syncOptions) {
                syncOptions = new SyncOptions();
            }
            long accountId = account.id;
            SyncOptions oldSyncOptions = null;
            // Ids of 0 or less have no stored options to look up.
            if (accountId > 0) {
                oldSyncOptions = SyncOptions.forAccount(this, accountId);
            }

            syncOptions.manualSyncOnRoaming =
                    "Yes".equals(filteredPolicies.getString("manual_sync_on_roaming", "No"));
            syncOptions.restrictExternalDomains =
                    "Yes".equals(filteredPolicies.getString("restrict_external_domains", "No"));

            String allowDomains = filteredPolicies.getString("email_other_allowed_domains");
            if (allowDomains != null) {
                // Whitespace is stripped, so " a.com, b.com " becomes "a.com,b.com".
                allowDomains = allowDomains.replaceAll("\\s+", "");
            }
            syncOptions.emailOtherAllowedDomains = allowDomains;

            allowDomains = filteredPolicies.getString("attachment_other_allowed_domains");
            if (allowDomains != null) {
                allowDomains = allowDomains.replaceAll("\\s+", "");
            }
            syncOptions.attachmentOtherAllowedDomains = allowDomains;

            String allowTypes = filteredPolicies.getString("whitelist_doc_type");
            if (allowTypes != null) {
                // " .pdf, .doc" becomes "pdf,doc" before mapping to MIME types.
                allowTypes = allowTypes.replaceAll("\\s+", "").replace(".", "");
            }
            syncOptions.allowedMimeTypes = getMimeTypes(allowTypes);

            syncOptions.allowOwnDomain =
                    "Yes".equals(filteredPolicies.getString("allow_own_domain", "Yes"));
            syncOptions.restrictAttachmentForwarding =
                    "Yes".equals(filteredPolicies.getString("restrict_attachment_forwarding", "No"));

            // Baselines for the change checks further down; they come from the fresh or passed-in
            // options unless stored options exist.
            boolean refreshNativeContactLookup = syncOptions.restrictContactExport;
            boolean refreshContactsToGoogle = syncOptions.exportContactsToGoogle;

            syncOptions.restrictContactExport =
                    "Yes".equals(filteredPolicies.getString("restrict_contact_export", "No"));

            // With stored options, the user's choices carry over and sync restarts. Without them,
            // policy supplies the user values and one-time defaults such as battery saver and
            // attachment auto-download.
            if (null != oldSyncOptions) {
                refreshNativeContactLookup = oldSyncOptions.restrictContactExport;
                refreshContactsToGoogle = oldSyncOptions.exportContactsToGoogle;
                syncOptions.restrictContactExportUserValue = oldSyncOptions.restrictContactExportUserValue;
                syncOptions.exportContactsToGoogleUser = oldSyncOptions.exportContactsToGoogleUser;
                ExchangeService.restartAccountSync(this, account.id, false, true);
            } else {
                if (account.isReservedId()) {
                    applyPolicyFlag();
                    updateCalendarPreferences();
                }
                syncOptions.restrictContactExportUserValue =
                        "Yes".equals(filteredPolicies.getString("restrict_contact_export_user_value", "No"));
                syncOptions.exportContactsToGoogleUser = configexportContactToGoogleUserValue;

                BatterySaverInfo batterySaverInfo = new BatterySaverInfo();
                batterySaverInfo.mIsEnabled = "Yes".equals(filteredPolicies.getString("batterySaver", "Yes"));
                account.batterySaverInfo = batterySaverInfo.toJson();

                // Unless auto-download is "Yes", the Wi-Fi auto-load size is set to -1.
                if (!"Yes".equals(filteredPolicies.getString("autoDownloadAttachments", "No"))) {
                    account.setMaxAttachmentAutoLoadSizeOnWifi(-1);
                }

                SetupState.saveAccount(account);
                AccountCommitter.commit(this, account);
            }

            syncOptions.restrictAttachmentSharing =
                    "Yes".equals(filteredPolicies.getString("restrict_attachment_sharing", "No"));
            syncOptions.useSecureBrowser =
                    "Yes".equals(filteredPolicies.getString("use_secure_browser", "No")) ?
                            true : false;
            syncOptions.useSecureViewer =
                    "Yes".equals(filteredPolicies.getString("use_secure_viewer", "No")) ?
                            true : false;

            syncOptions.syncInterval = syncInterval;
            syncOptions.emailLookback = syncEmailLookback;
            syncOptions.calendarLookback = syncCalendarLookback;

            syncOptions.policyApplied = true;
            syncOptions.disableCopyPaste =
                    "Yes".equals(filteredPolicies.getString("disable_copy_paste", "No"));

            syncOptions.supportEmailAddress =
                    filteredPolicies.getString("SupportEmailAddress");

            syncOptions.policySignature = policySignature;
            syncOptions.allowEmptyContactLookup = allowEmptyContactLookup;

            syncOptions.allowWidgets = "Yes".equals(filteredPolicies.getString("allow_widgets", "Yes"));

            syncOptions.trustedUrlSettings = filteredPolicies.getString("trusted_url_settings");

            syncOptions.configuredHttpHeaders = filteredPolicies.getString(
                    "configuredHTTPHeaders");
            FileLogger.logDebug(TAG, "Configured additional Http headers - "
                    + syncOptions.configuredHttpHeaders);

            syncOptions.exportContactsToGoogle = configexportContactToGooglePolicy;

            // Saved with the account's security sync key, after every SyncOptions field is set.
            SecurityPolicy.getInstance(this).savePolicy(account.id, syncOptions, account.securitySyncKey);

            IntentHelper.sendWidgetsAllowedBroadcast(this, syncOptions.allowWidgets);

            // Contacts resync when restrictContactExport changed either way, or when export to
            // Google went from true to false; turning export on alone does not resync.
            boolean changedNativeContactLookup = (refreshNativeContactLookup != syncOptions.restrictContactExport);
            if (changedNativeContactLookup) {
                ContactsSyncHelper.INSTANCE.resyncContacts(this, account.emailAddress);
            } else {
                boolean changedExportContactsToGoogle = ( refreshContactsToGoogle && !syncOptions.exportContactsToGoogle);
                if (changedExportContactsToGoogle) {
                    ContactsSyncHelper.INSTANCE.resyncContacts(this, account.emailAddress);
                }
            }

            // Logon hours go to the reserved-id account and to delegates of account 1 when
            // policies provide them; each such account is committed again and the next refresh
            // scheduled.
            if ((account.isReservedId()
                    || (account.hasDelegateParent() && account.delegateParentId == 1))
                    && logonHoursInfo != null) {
                account.logonHoursInfo = logonHoursInfo.toJson();

                AccountCommitter.commit(this, account);
                BatterySaverHandlerThread.scheduleNextRefresh(this);
            }
        }
    }

    /**
     * Copies the conversation-view setting from the agent policy into mail preferences; without a
     * policy nothing changes.
     */
    public final void applyPolicyFlag() {
        PimAppPolicy policy = AgentRegistry.getPolicy();
        if (policy != null) {
            boolean showEmailAsConversations = AgentRegistry.getPolicy().isShowEmailsAsConversations();
            MailPreferences account = MailPreferences.getInstance(this);
            account.setConversationViewEnabled(showEmailAsConversations);
        }

    }

    /**
     * Fills the shared SetupState account from the configure bundle: device id, server,
     * credentials, client certificate and SSO. Returns false after sending a -1 reply when the
     * device id is missing or cannot be written, or when a client certificate comes without SSL.
     */
    public final boolean setupAccountInfo(CommandRequest commandData) {
        FileLogger.logInfo(TAG, "setupAccountInfo");
        EmailAccount account = SetupState.getAccount();
        String domain = commandData.getBundle().getString("domain");
        String username = commandData.getBundle().getString("userid");
        if (domain != null && domain.length() > 0) {
            // "CORP" and "jdoe" become "CORP\jdoe", used as login and later as sender name.
            username = domain + "\\" + username;
        }
        String password = commandData.getBundle().getString("password");

        String agentDeviceId = commandData.getBundle().getString("deviceid");
        boolean useAzureSso = "Yes".equals(commandData.getBundle().getString("useAzureSSO"));
        String azureClientId = commandData.getBundle().getString("azureClientId");
        String azureResourceEndpoint = commandData.getBundle()
                .getString("azureResourceEndpoint");
        try {
            // The device id is written before anything else; a null id stops setup with error_code
            // 0.
            if (null != agentDeviceId) {
                DeviceIdStore.writeDeviceIdFile(this, agentDeviceId);
            } else {
                commandData.getBundle().putInt("result_code", -1);
                commandData.getBundle().putInt("error_code", 0);
                FileLogger.logDebug(TAG, "DeviceID is null from Agent");
                SetupFlags.setAccountFlag(false);
                sendResult(commandData);
                return false;
            }
        } catch (IOException ioe) {
            FileLogger.logError(TAG, ioe, "IOException ");
            commandData.getBundle().putInt("result_code", -1);
            commandData.getBundle().putInt("error_code", 0);
            SetupFlags.setAccountFlag(false);
            sendResult(commandData);
            return false;
        }

        boolean ssl = commandData.getBundle().getBoolean("ssl");
        // SSL selects port 443 and flags 1, otherwise port 80 and flags 0; no port is read from
        // the bundle.
        int defaultPort = ssl ? 443 : 80;
        int flags = 0;
        if (ssl) {
            flags = 1;
        }
        byte[] clientCertData = commandData.getBundle().getByteArray("ClientCert");
        // An empty array counts as no certificate, so it does not trip the SSL check below.
        if (clientCertData != null && clientCertData.length == 0) {
            clientCertData = null;
        }
        String clientCertPassword = commandData.getBundle().getString("certpassword");
        String host = commandData.getBundle().getString("server");
        if (host.startsWith("http://") || host.startsWith("https://")) {
            host = host.substring(host.indexOf(EmailConfigurationService.DOUBLE_SLAHES_SEPARATOR)
                    + 2);
        }
        String email = commandData.getBundle().getString("emailId");
        String clientCertAlias = null;

        String acceptedServerCert = commandData.getBundle().getString("acceptedServerCert");
        if (!TextUtils.isEmpty(acceptedServerCert)) {
            ContentValues values = new ContentValues();
            values.put("status", Integer.valueOf(1));
            getContentResolver().update(Account2.CertStore.CONTENT_URI, values, "commonName=?",
                    new String[] { acceptedServerCert });
        }

        String acceptedHostname = commandData.getBundle().getString("acceptedHostname");
        if (!TextUtils.isEmpty(acceptedHostname)) {
            Account2.HostnameStore.store(this, acceptedHostname, 1);
        }

        // Client certificates require SSL; otherwise the reply is -1 with error_code 19 and
        // nothing is configured.
        if (clientCertData != null) {
            if (!ssl) {
                FileLogger.logWarning(TAG, "Can't use client certificate authentication on non-secure connections");
                commandData.getBundle().putInt("result_code", -1);
                commandData.getBundle().putInt("error_code", 19);
                sendResult(commandData);
                return false;
            }
            clientCertAlias = commandData.getBundle().getString("certname");
            if (TextUtils.isEmpty(clientCertAlias)) {
                // Without certname the alias comes from the login, so "CORP\jdoe" gives
                // "CORP-jdoe".
                clientCertAlias = username.replace('\\', '-');
            }
        }
        String protocol = "eas";

        // Outgoing and incoming servers get identical settings; the SSO fields go only to the
        // incoming one here.
        AccountConfig outgoingServer = account.getOutgoingServer(this);
        outgoingServer.setCredentials(username, password);
        outgoingServer.configureServer(protocol, host, defaultPort, flags, clientCertAlias, clientCertData,
                clientCertPassword);

        outgoingServer.pendingCertificate = null;
        AccountConfig incomingServer = account.getIncomingServer(this);
        incomingServer.setCredentials(username, password);
        incomingServer.configureServer(protocol, host, defaultPort, flags, clientCertAlias, clientCertData,
                clientCertPassword);
        incomingServer.setAzureSso(useAzureSso, azureClientId, azureResourceEndpoint);

        incomingServer.pendingCertificate = null;
        SetupState.saveAccount(account);
        // Status 1 and phase 2 are recorded after the account is saved; handleAccountConfiguration
        // then moves the phase to 4.
        SetupState.setStatus(1);
        setAccountIdentity(username, email, true);
        SetupState.setPhase(2);
        return true;
    }

    /**
     * Replaces password, client certificate and SSO settings on both servers while keeping each
     * one's user name, address, port and flags, then writes both rows and notifies the
     * configuration service.
     */
    public final void applyCredentials(EmailAccount account, Bundle commandData) {
        String password = commandData.getString("password");

        AccountConfig hostAuth = account.getOutgoingServer(this);
        hostAuth.setCredentials(hostAuth.userName, password);

        byte[] clientCertData = commandData.getByteArray("ClientCert");
        String clientCertPassword = commandData.getString("certpassword");

        String clientCertAlias = null;
        // The alias is taken from certname only with non-empty certificate data; otherwise it is
        // null while the data, possibly empty, is still passed on.
        if (clientCertData != null && clientCertData.length != 0) {
            clientCertAlias = commandData.getString("certname");
        }
        hostAuth.configureServer("eas", hostAuth.address, hostAuth.port, hostAuth.flags,
                clientCertAlias, clientCertData, clientCertPassword);

        boolean useAzureSso = "Yes".equals(commandData.getString("useAzureSSO"));
        String azureClientId = commandData.getString("azureClientId");
        String azureResourceEndpoint = commandData.getString("azureResourceEndpoint");
        hostAuth.setAzureSso(useAzureSso, azureClientId, azureResourceEndpoint);

        hostAuth = account.getIncomingServer(this);
        hostAuth.setCredentials(hostAuth.userName, password);

        hostAuth.configureServer("eas", hostAuth.address, hostAuth.port, hostAuth.flags,
                clientCertAlias, clientCertData, clientCertPassword);

        hostAuth.setAzureSso(useAzureSso, azureClientId, azureResourceEndpoint);

        account.incomingServer.update(this, account.incomingServer.toContentValues());
        account.outgoingServer.update(this, account.outgoingServer.toContentValues());

        try {
            ConfigChecker.getService(this, null).notifyAccountChanged(account.id);
        } catch (RemoteException e) {
            // the change notification is best effort
        }
        // Runs whether or not the change notification went through.
        CacheCleaner.clearCache(this);
    }

    /**
     * Gatekeeper between the binder thread and the handler: a request without a bundle or arriving
     * during a wipe is answered at once, any other known command is queued. An unknown command is
     * neither queued nor answered.
     */
    public final void executeCommand(CommandRequest commandData) {
        String command = commandData.getCommand();
        FileLogger.logInfo(LogTag.of(this), "executeCommand");

        // A new bundle with -1 and 0 is attached so sendResult has somewhere to write; the account
        // flag is cleared after the reply.
        if (commandData.getBundle() == null) {
            Bundle bundleFromRequest = new Bundle();
            bundleFromRequest.putInt("result_code", -1);
            bundleFromRequest.putInt("error_code", 0);
            commandData.setBundle(bundleFromRequest);
            sendResult(commandData);
            SetupFlags.setAccountFlag(false);
            return;
        } else if (AppContext.isWiping()) {
            FileLogger.logInfo(LogTag.of(this), "Received command :" + command
                    + " when wipe is in progress");
            Bundle bundleFromRequest = commandData.getBundle();
            // During a wipe a repeated delete is reported as succeeded with 0; every other command
            // fails with -1.
            if (COMMAND_DELETE_EMAIL.equals(command)) {
                bundleFromRequest.putInt("result_code", 0);
            } else {
                bundleFromRequest.putInt("result_code", -1);
                bundleFromRequest.putInt("error_code", 0);
            }
            commandData.setBundle(bundleFromRequest);
            sendResult(commandData);
            return;
        } else {
            if (COMMAND_CONFIGURE_EMAIL.equals(command)) {
                handler.sendMessage(Message.obtain(handler,
                        EmailConfigurationService.MSG_ACCT_CONFIG, commandData));
            } else if (COMMAND_DELETE_EMAIL.equals(command)) {
                // Cleared on the binder thread before queueing, so the flag is already false while
                // the deletion waits its turn.
                SetupFlags.setAccountFlag(false);

                handler.sendMessage(Message.obtain(handler,
                        EmailConfigurationService.MSG_ACCT_DELETE, commandData));
            } else if (COMMAND_UPDATE_EMAIL.equals(command)) {
                handler.sendMessage(Message.obtain(handler,
                        EmailConfigurationService.MSG_ACCT_UPDATE, commandData));
            } else if (COMMAND_CHECK_EMAIL.equals(command)) {
                handler.sendMessage(Message.obtain(handler,
                        EmailConfigurationService.MSG_ACCT_VALIDATE, commandData));
            } else if (COMMAND_SET_POLICIES.equals(command)) {
                handler.sendMessage(Message.obtain(handler,
                        EmailConfigurationService.MSG_SET_POLICIES, commandData));
            } else if (COMMAND_SET_STATUS.equals(command)) {
                handler.sendMessage(Message.obtain(handler,
                        EmailConfigurationService.MSG_SET_STATUSES, commandData));
            } else if (COMMAND_UPDATE_PASSWORD.equals(command)) {
                handler.sendMessage(Message.obtain(handler,
                        EmailConfigurationService.MSG_PASSWORD_UPDATE, commandData));
            } else if (COMMAND_UPDATE_SMIME_CERTS.equals(command)) {
                handler.sendMessage(Message.obtain(handler,
                        EmailConfigurationService.MSG_SMIME_CERT_UPDATE, commandData));
            } else if (COMMAND_ENSURE_DB_UPGRADE.equals(command)) {
                handler.sendMessage(Message.obtain(handler,
                        EmailConfigurationService.MSG_DATABASE_UPGRADE_CHECK, commandData));
            } else if (COMMAND_FORCE_UPDATE_SECONDARY_AUTH_CERT.equals(command)) {
                // Force update maps to MSG_TEMPLATES and so reaches handleTemplates.
                handler.sendMessage(Message.obtain(handler,
                        EmailConfigurationService.MSG_TEMPLATES, commandData));
            } else if (COMMAND_UPDATE_SECONDARY_AUTH_CERT.equals(command)) {
                handler.sendMessage(Message.obtain(handler,
                        EmailConfigurationService.MSG_UPDATE_SECONDARY_CERT, commandData));
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return commandBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Work arrives through the binder, so start requests do nothing here.
        return START_STICKY_COMPATIBILITY;
    }

    /**
     * quit drops any messages still queued, so requests not yet handled get no reply.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != handlerThread) {
            handlerThread.quit();
        }
    }

    /**
     * Maps a policy label to minutes, with -2 for push and -1 for never; "1 hour" gives 60.
     * Anything unrecognized, including null, falls back to -2 like push.
     */
    public final int parseSyncInterval(String syncInterval) {
        int interval = -2;

        if ("push".equals(syncInterval)) {
            interval = -2;
        } else if ("never".equals(syncInterval)) {
            interval = -1;
        } else if ("5 minutes".equals(syncInterval)) {
            interval = 5;
        } else if ("10 minutes".equals(syncInterval)) {
            interval = 10;
        } else if ("15 minutes".equals(syncInterval)) {
            interval = 15;
        } else if ("30 minutes".equals(syncInterval)) {
            interval = 30;
        } else if ("1 hour".equals(syncInterval)) {
            interval = 60;
        } else {
            FileLogger.logWarning(TAG, "Email sync interval value is unknow: "
                    + syncInterval + " and set it to default(PUSH)");
        }

        return interval;
    }

    public static String formatBundleForLog(Bundle bundle) {
        return formatBundle(bundle);
    }

    /**
     * Renders a bundle as [[key:value]...] for logs, masking keys listed as certificate data or
     * passwords; other values print by type, and types outside the list as "Unsupported Type". For
     * example emailId "a" and ssl true may render as [[emailId:a][ssl:true]], in the bundle's key
     * order.
     */
    public static final String formatBundle(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuffer bundleStr = new StringBuffer();
        bundleStr.append("[");

        for (String key : bundle.keySet()) {
            bundleStr.append("[");

            Object value = bundle.get(key);
            bundleStr.append(key).append(":");

            if (("smimeSigningCertData".equals(key)) ||
                    ("smimeEncryptionCertData".equals(key)) ||
                    ("smimeTrustedCertificate".equals(key)) ||
                    ("smimeSigningCertAdditionalDatas".equals(key)) ||
                    ("smimeEncryptionCertAdditionalDatas".equals(key)) ||
                    ("secondaryCertData".equals(key)) ||
                    ("ClientCert".equals(key))) {
                bundleStr.append("<certificate data>");
            } else if (("password".equals(key)) ||
                        ("certpassword".equals(key)) ||
                        ("smimeSigningCertPassword".equals(key)) ||
                        ("smimeEncryptionCertPassword".equals(key)) ||
                        ("smimeSigningCertAdditionalPasswords".equals(key)) ||
                        ("smimeEncryptionCertAdditionalPasswords".equals(key)) ||
                        ("secondaryCertPassword".equals(key))) {
                bundleStr.append("******");
            } else if (value instanceof String) {
                bundleStr.append((String) value);
            } else if (value instanceof Boolean) {
                bundleStr.append(String.valueOf((Boolean) value));
            } else if (value instanceof Integer) {
                bundleStr.append(String.valueOf((Integer) value));
            } else if (value instanceof Long) {
                bundleStr.append(String.valueOf((Long) value));
            } else if (value instanceof byte[]) {
                // Byte arrays under keys not listed above are printed as text.
                bundleStr.append(new String((byte[]) value));
            } else if (value instanceof String[]) {
                bundleStr.append(Arrays.toString((String[]) value));
            }
            else {
                bundleStr.append("Unsupported Type");
            }
            bundleStr.append("]");
        }
        bundleStr.append("]");
        return bundleStr.toString();
    }

    /**
     * Reconciles accounts with the agent policy: deletes delegates whose delegation is no longer
     * allowed and non-delegate, non-reserved accounts no longer matched by a policy entry, updates
     * SSO settings of matched ones, and drops a pending configuration with no match. Without a
     * policy nothing changes.
     */
    public final void removeStaleAccounts(List<EmailAccount> activeSyncAccounts) {
        PimAppPolicy policy = AgentRegistry.getPolicy();
        if (policy == null) {
            return;
        }

        List<Long> accountToRemove = new ArrayList<Long>();

        // Delegation of the primary counts as allowed only when EWS and delegate access are both
        // enabled; otherwise every delegate of account 1 is queued for removal.
        if (!(policy.isUseExchangeWebServices() && policy.isUseDelegateAccess())) {
            for (EmailAccount account : activeSyncAccounts) {
                if (account.hasDelegateParent() && account.delegateParentId == 1L) {
                    FileLogger.logInfo(TAG, "Primary account delegation has been disabled. Deleting child delegate account id "
                            + account.id);
                    accountToRemove.add(account.id);
                }
            }
        }

        for (EmailAccount account : activeSyncAccounts) {
            if (!(account.hasDelegateParent() || account.isReservedId())) {
                PIMPersona.AdditionalMailAccount matchingPolicy = account.findMatchingPolicyAccount(this, activeSyncAccounts, policy.getAdditionalMailAccounts());
                if (matchingPolicy != null) {
                    FileLogger.logInfo(TAG, "Found match for account id " + account.id + " with policy account " + matchingPolicy);

                    if (!(matchingPolicy.isUseExchangeWebServices() && matchingPolicy.isUseDelegateAccess())) {
                        for (EmailAccount delegateCandidate : activeSyncAccounts) {
                            if (delegateCandidate.hasDelegateParent() && delegateCandidate.delegateParentId == account.id) {
                                FileLogger.logInfo(TAG, "Delegation on account id " + account.id + " has been disabled. Deleting child delegate account id "
                                        + delegateCandidate.id);
                                accountToRemove.add(delegateCandidate.id);
                            }
                        }
                    }

                    // Matched accounts take their SSO settings from the policy entry on both
                    // servers, written at once.
                    account.getOutgoingServer(this);
                    account.outgoingServer.setAzureSso(matchingPolicy.isUseAzureSSO(),
                            matchingPolicy.getAzureClientId(),
                            matchingPolicy.getAzureResourceEndpoint());
                    account.outgoingServer.update(this,
                            account.outgoingServer.toContentValues());
                    account.getIncomingServer(this);
                    account.incomingServer.setAzureSso(matchingPolicy.isUseAzureSSO(),
                            matchingPolicy.getAzureClientId(),
                            matchingPolicy.getAzureResourceEndpoint());
                    account.incomingServer.update(this,
                            account.incomingServer.toContentValues());

                } else {
                    // An unmatched account is removed together with all its delegates.
                    for (EmailAccount delegateCandidate : activeSyncAccounts) {
                        if (delegateCandidate.hasDelegateParent() && delegateCandidate.delegateParentId == account.id) {
                            FileLogger.logInfo(TAG, "Account id " + account.id + " no longer has a match with policy. Deleting child delegate account id "
                                    + delegateCandidate.id);
                            accountToRemove.add(delegateCandidate.id);
                        }
                    }
                    FileLogger.logInfo(TAG, "Account id " + account.id + " no longer has a match with policy. It will be deleted.");
                    accountToRemove.add(account.id);
                }

            }
        }

        PendingConfigurationInfo pendingConfigInfo = PendingConfigurationInfo.getPendingConfigurationInfo(this);
        // A pending configuration with no best match in the policy is cleared.
        if (EmailAccount.findBestPendingMatch(policy.getAdditionalMailAccounts(), pendingConfigInfo) == null) {
            PendingConfigurationInfo.setPendingConfigurationInfo(this, null);
        }

        // Deletions run under the wipe service after prepareWipe; an exception stops the remaining
        // deletions and is only logged, and the wipe service is stopped either way.
        if (accountToRemove.size() > 0) {
            final AppContext app = (AppContext) getApplication();
            app.prepareWipe();
            EmailWipeService.startService(this);

            try {
                for (Long accountId : accountToRemove) {
                    boolean deleted = Controller.getInstance(this).deleteAccount(accountId, this);
                    FileLogger.logInfo(TAG, "Deleting account with id " + accountId + ", is deleted:" + deleted);
                }
            } catch (Exception ex) {
                FileLogger.logError(TAG, ex);
            }
            EmailWipeService.stopService(this);
        }
    }

    /**
     * Derives the key from the auth store's key and salt, saves it on the request and decrypts
     * every String, byte[] and String[] value in place; other types such as ints pass through. A
     * value that fails to decrypt becomes an empty String, and an inactive SDK leaves the bundle
     * untouched with no key stored.
     */
    public void decryptBundle(CommandRequest commandData) {
		try {
			AccountAuthStore pxm = AccountAuthStore.getInstance(true);

			String key = SecretStore.deriveKey(pxm.getKey(), pxm.getSalt());

			Bundle bundle = commandData.getBundle();
			// Stored before the null check, so even a request without a bundle is answered with
			// the key in place.
			CommandRequest.setKey(commandData, key);
			if (bundle == null) {
				return;
			}

			// Decrypt every value of the bundle in place with the derived key
			for (String bundleKey : new HashSet<String>(bundle.keySet())) {
				Object value = bundle.get(bundleKey);
				try {
					if (value instanceof String) {
						bundle.putString(bundleKey, CryptoUtils.decryptString((String) value, key));
					} else if (value instanceof byte[]) {
						bundle.putByteArray(bundleKey, CryptoUtils.decryptBytes((byte[]) value, key));
					} else if (value instanceof String[]) {
						String[] encryptedValues = (String[]) value;
						String[] decryptedValues = new String[encryptedValues.length];
						for (int index = 0; index < encryptedValues.length; index++) {
							decryptedValues[index] = CryptoUtils.decryptString(encryptedValues[index], key);
						}
						bundle.putStringArray(bundleKey, decryptedValues);
					}
				} catch (Exception ex) {
					// The replacement is a String even for byte[] or String[] keys, so typed array
					// getters for that key then return null.
					bundle.putString(bundleKey, "");
					FileLogger.logError(TAG, ex, "Decryption failed");
				}
			}

		} catch (MaaS360SDKNotActivatedException ex) {
			FileLogger.logWarning(TAG, ex, "Decryption failed");
		}
	}

	/**
	 * Encrypts only the String values of the reply with the key from decryptBundle; ints,
	 * booleans, byte arrays and serializables go back as they are. A value that fails is replaced
	 * by an empty String.
	 */
	public final void encryptBundle(CommandRequest commandData) {
		String key = CommandRequest.peekKey(commandData);
		BaseBundle bundle = commandData.getBundle();

		// Encrypt the string values of the result with the key used for decryption
		for (String bundleKey : new HashSet<String>(bundle.keySet())) {
			Object value = bundle.get(bundleKey);

			if (value instanceof String) {
				try {
					bundle.putString(bundleKey, CryptoUtils.encryptString((String) value, key));
				} catch (Exception e) {
					bundle.putString(bundleKey, "");
					FileLogger.logError(TAG, e, "Encryption failed");
				}
			}
		}
	}

    /**
     * Returns the _id of the first account row with this address, or -1 when there is none; a null
     * cursor throws ProcessingException out of the calling handler.
     */
    public final long getAccountIdByEmail(String emailAddress) {
        long accountId = -1;
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(EmailAccount.ACCOUNT_URI, Account2.ID_PROJECTION,
                "emailAddress=?", new String[] {
                    emailAddress
        }, null);
        if (cursor == null) {
            throw new ProcessingException();
        }

        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            accountId = cursor.getLong(cursor.getColumnIndex("_id"));
        }
        cursor.close();
        return accountId;
    }

    /**
     * Collects account ids, either all of them or only rows with a non-zero delegateParentId; the
     * array is sized from getCount before the loop fills it.
     */
    public final Long[] getAccountIds(boolean delegatesOnly) {
        Long[] accountIds = null;

        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(EmailAccount.ACCOUNT_URI, Account2.ID_PROJECTION,
                (delegatesOnly ? "delegateParentId != 0" : null),
                null, null);

        if (cursor == null) {
            throw new ProcessingException();
        }

        accountIds = new Long[cursor.getCount()];
        int index = 0;
        while (cursor.moveToNext()) {
            accountIds[index++] = cursor.getLong(cursor.getColumnIndex("_id"));
        }
        cursor.close();

        return accountIds;
    }

    /**
     * Turns comma-separated extensions into comma-separated MIME types via MimeTypeMap, skipping
     * unknown extensions and types already in the result, which is checked with contains on the
     * joined string; "pdf,pdf" gives one type, and null input or only unknown extensions give
     * null.
     */
    public final String getMimeTypes(String extensions) {
        if (null == extensions) {
            return null;
        }
        MimeTypeMap singleton = MimeTypeMap.getSingleton();
        String[] extensionList = extensions.split(",");
        String convertedMimeTypes = null;
        for (final String extension : extensionList) {
            final String mimeType = singleton.getMimeTypeFromExtension(extension);
            // A null first lookup leaves the result null, so the next known type becomes the first
            // entry.
            if (null == convertedMimeTypes) {
                convertedMimeTypes = mimeType;
            } else if (null != mimeType && !convertedMimeTypes.contains(mimeType)) {
                convertedMimeTypes += ',' + mimeType;
            }
        }

        return convertedMimeTypes;
    }

    /**
     * Writes the policy's week start day into the calendar preferences, "-1" when the policy gives
     * none; commit writes synchronously on the handler thread.
     */
    public final void updateCalendarPreferences() {
        final SharedPreferences prefs =
                context.getSharedPreferences("com.zalrenex.maas360.calendar_preferences", Context.MODE_PRIVATE);
        if (null != prefs) {
            PimAppPolicy policy = AgentRegistry.getPolicy();
            if (policy != null) {
                final String defaultStartDay = policy.getDefaultStartDayOfWeekString();
                final String defaultDay = TextUtils.isEmpty(defaultStartDay) ? "-1" : defaultStartDay;
                prefs.edit().putString("preferences_week_start_day",
                        defaultDay)
                        .commit();
            }
        }
    }
}
