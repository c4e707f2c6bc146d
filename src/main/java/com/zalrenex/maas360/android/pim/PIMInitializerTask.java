/*
 * Runs the PIM startup sequence in a background AsyncTask. It fetches startup data, applies it and
 * runs a series of one-time data migrations, then loads policy, checks the keystore, starts
 * background components and opens the database. Each stage is reported to an InitializerListener,
 * and onAbort and onInitFailed end the run early. Every migration is gated by a boolean in the
 * shared preferences, and its flag is committed only after it succeeds, so a failed step is
 * retried on the next run. While doInBackground runs, the task registers itself in AppContext as
 * the running initializer, and the finally block clears that registration on every exit.
 */
package com.zalrenex.maas360.android.pim;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.Map;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import unnamed.AccountAuthStore;
import unnamed.AgentAppInfo;
import unnamed.AgentNotifier;
import unnamed.AgentRegistry;
import unnamed.AppContext;
import unnamed.AppInitializer;
import unnamed.AttachmentUtils;
import unnamed.BrandingIconCache;
import unnamed.ContextSingleton;
import unnamed.DefaultSdkConfig;
import unnamed.EmailAccount;
import unnamed.EncryptedDatabaseHelper;
import unnamed.ExchangeUtils;
import unnamed.FileLogger;
import unnamed.FpsHelper;
import unnamed.IntentHelper;
import unnamed.KeystoreHolder;
import unnamed.LegacyPolicyLoader;
import unnamed.LogTag;
import unnamed.MaaS360SDKNotActivatedException;
import unnamed.MsalAuthService;
import unnamed.MsalUtils;
import unnamed.NotificationChannels;
import unnamed.PhishingChecker;
import unnamed.PimDataMigrator;
import unnamed.PlatformCheck;
import unnamed.ReceiverRegistrar;
import unnamed.SdkListenerFactory;
import unnamed.SdkRegistry;
import unnamed.TaskScheduler;
import unnamed.UpgradeNotice;

/**
 * Initializer for configuring PIM components
 */
public class PIMInitializerTask extends AsyncTask<Context, Void, Void> {
    public static final String TAG = "b";
    /**
     * Receives every stage callback; all of them are invoked on the background thread running
     * doInBackground, not on the UI thread.
     */
    public InitializerListener listener;

    public PIMInitializerTask(InitializerListener listener) {
        this.listener = listener;
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public Void doInBackground(Context... params) {
        AppContext app = AppContext.getInstance();
        try {
            FileLogger.logDebug(LogTag.of(this), "Start: Initializing PIM services");
            // Setting these first lets startPimInitializer refuse a second task; the finally block
            // undoes both on every return or thrown exception.
            app.setPimInitializerRunning(true);
            app.setPimInitializerTask(this);
            // Only the first argument is used; start passes exactly one Context.
            Context contextToUse = params[0].getApplicationContext();
            // Get initial data from agent
            FileLogger.logDebug(LogTag.of(this), "Querying agent and setting up bootup data");
            // A null or empty map stops the run through onAbort before any setting, migration or
            // database work.
            Map<String, String> initializationData = PlatformCheck.getStartUpData(AppContext.getInstance(), "PIM_START_UP_DATA");
            if (initializationData == null || initializationData.size() == 0) {
                FileLogger.logError(TAG, "Startup data is empty, aborting");
                listener.onAbort();
                return null;
            }
            // set setttings before anything else is done
            PlatformCheck.applySettings(initializationData);
            // Wipe if the startup data requires it
            if (EncryptedDatabaseHelper.shouldWipe(initializationData)) {
                // Wipe path: onInitFailed is used instead of onAbort, and nothing else is
                // initialized.
                listener.onInitFailed();
                return null;
            }
            FpsHelper.initialize(contextToUse);
            EncryptedDatabaseHelper.setStartUpData(initializationData);
            IntentHelper.sendRefreshWidgetsBroadcast(contextToUse);
            // Reported before the native library load and before any migration runs.
            listener.onDatabaseReady();
            SharedPreferences sharedPref = AppContext.getPreferences(contextToUse);
            // Loaded before the migrations and before the database is opened at the end. If the
            // library cannot be loaded, loadLibrary throws UnsatisfiedLinkError, which is
            // not caught here; the finally block still clears the running state.
            SQLiteDatabase.loadLibrary();
            // If the task is cancelled by this point, nothing further runs and the method returns
            // null; the later check only guards the completion callbacks.
            if (!isCancelled()) {
                // Do any migration here
                if (!sharedPref.getBoolean("informMaasMigrationCompleted", false)) {
                    FileLogger.logDebug(LogTag.of(this), "Starting upgrade");
                    // onUpgrade runs whenever the completion flag is still false, including on
                    // runs where some migrations already succeeded earlier.
                    listener.onUpgrade();
                }
                // Migrations run in a fixed order. A critical one that throws calls onAbort and
                // returns, leaving the remaining ones for a later run.
                if (!sharedPref.getBoolean("dbAttachmentsMigrationDone", false)) {
                    try {
                        FileLogger.logDebug(LogTag.of(this), "Migrating databases an attachments");
                        PimDataMigrator.migrateEmailData(contextToUse);
                        // commit writes synchronously, so the flag is stored before the next
                        // migration starts.
                        sharedPref.edit().putBoolean("dbAttachmentsMigrationDone", true).commit();
                    } catch (Exception e) {
                        FileLogger.logError(TAG, e, "Migration of databases and attachments failed");
                        listener.onAbort();
                        return null;
                    }
                } else {
                    FileLogger.logDebug(LogTag.of(this), "Skipping databases and attachment migration");
                }
                if (!sharedPref.getBoolean("deviceNameMigrationDone", false)) {
                    try {
                        FileLogger.logDebug(LogTag.of(this), "Migrating device id");
                        PimDataMigrator.migrateDeviceId(contextToUse);
                        sharedPref.edit().putBoolean("deviceNameMigrationDone", true).commit();
                    } catch (Exception e) {
                        FileLogger.logError(TAG, e, "Migration of device name failed");
                        listener.onAbort();
                        return null;
                    }
                } else {
                    FileLogger.logDebug(LogTag.of(this), "Skipping databases and attachment migration");
                }
                if (!sharedPref.getBoolean("keystoreMigrationDone", false)) {
                    try {
                        FileLogger.logDebug(LogTag.of(this), "Migrating keystore");
                        PimDataMigrator.migrateKeys(contextToUse);
                        sharedPref.edit().putBoolean("keystoreMigrationDone", true).commit();
                    } catch (Exception e) {
                        FileLogger.logError(TAG, e, "Migration of keystore failed");
                        listener.onAbort();
                        return null;
                    }
                } else {
                    FileLogger.logDebug(LogTag.of(this), "Skipping keystore migration");
                }
                // A failure here is logged without aborting, but the flag stays false. The
                // completion check below then calls onAbort on this run while
                // informMaasMigrationCompleted is unset.
                if (!sharedPref.getBoolean("userCertOverrideDone", false)) {
                    try {
                        FileLogger.logDebug(LogTag.of(this), "Migrating user cert override");
                        PimDataMigrator.migrateUserCertOverrides(contextToUse);
                        sharedPref.edit().putBoolean("userCertOverrideDone", true).commit();
                    } catch (Exception e) {
                        FileLogger.logError(TAG, e, "Migration of user cert override file failed");
                        // Not a critical failure
                    }
                } else {
                    FileLogger.logDebug(LogTag.of(this), "Skipping user cert override migration");
                }
                // Same rule as the cert override: a failure does not abort here, yet the unset
                // flag still fails the completion check below.
                if (!sharedPref.getBoolean("userHostOverrideDone", false)) {
                    try {
                        FileLogger.logDebug(LogTag.of(this), "Migrating user host override");
                        PimDataMigrator.migrateUserHostnameOverrides(contextToUse);
                        sharedPref.edit().putBoolean("userHostOverrideDone", true).commit();
                    } catch (Exception e) {
                        FileLogger.logError(TAG, e, "Migration of user host override file failed");
                        // Not a critical failure
                    }
                } else {
                    FileLogger.logDebug(LogTag.of(this), "Skipping user host override migration");
                }
                if (!sharedPref.getBoolean("emailPrefsDone", false)) {
                    try {
                        FileLogger.logDebug(LogTag.of(this), "Migrating email preferences");
                        // The flag is set only when the migrator returns true. A false return
                        // neither aborts here nor marks the step done, so the completion check
                        // below aborts and the step is retried on the next run.
                        if (PimDataMigrator.migrateEmailPreferences(contextToUse)) {
                            sharedPref.edit().putBoolean("emailPrefsDone", true).commit();
                        }
                    } catch (Exception e) {
                        FileLogger.logError(TAG, e, "Migration of email preferences failed");
                        listener.onAbort();
                        return null;
                    }
                } else {
                    FileLogger.logDebug(LogTag.of(this), "Skipping email preferences migration");
                }
                if (!sharedPref.getBoolean("calendarPrefsDone", false)) {
                    try {
                        FileLogger.logDebug(LogTag.of(this), "Migrating calendar preferences");
                        // As with email preferences, a false return leaves the flag unset without
                        // aborting at this point.
                        if (PimDataMigrator.migrateCalendarPreferences(contextToUse)) {
                            sharedPref.edit().putBoolean("calendarPrefsDone", true).commit();
                        }
                    } catch (Exception e) {
                        FileLogger.logError(TAG, e, "Migration of calendar preferences failed");
                        listener.onAbort();
                        return null;
                    }
                } else {
                    FileLogger.logDebug(LogTag.of(this), "Skipping calendar preferences migration");
                }

                if (!sharedPref.getBoolean("contactsPrefsDone", false)) {
                    try {
                        FileLogger.logDebug(LogTag.of(this), "Migrating contacts preferences");
                        PimDataMigrator.migrateContactsPreferences(contextToUse);
                        sharedPref.edit().putBoolean("contactsPrefsDone", true).commit();
                    } catch (Exception e) {
                        FileLogger.logError(TAG, e, "Migration of contacts preferences failed");
                        listener.onAbort();
                        return null;
                    }
                } else {
                    FileLogger.logDebug(LogTag.of(this), "Skipping calendar preferences migration");
                }
                // Re-reads all eight flags from preferences, so the check covers steps finished on
                // earlier runs as well as this one. Example: if only userCertOverrideDone is
                // false, the agent is not notified, informMaasMigrationCompleted stays false and
                // the run aborts.
                if (!sharedPref.getBoolean("informMaasMigrationCompleted", false)) {
                    try {
                        FileLogger.logDebug(LogTag.of(this), "Starting to see if we need to inform maas about upgrade completion");
                        boolean dbAttachmentsMigrationDone = sharedPref.getBoolean("dbAttachmentsMigrationDone", false);
                        boolean deviceNameMigrationDone = sharedPref.getBoolean("deviceNameMigrationDone", false);
                        boolean keystoreMigrationDone = sharedPref.getBoolean("keystoreMigrationDone", false);
                        boolean userCertOverrideDone = sharedPref.getBoolean("userCertOverrideDone", false);
                        boolean userHostOverrideDone = sharedPref.getBoolean("userHostOverrideDone", false);
                        boolean emailPrefsDone = sharedPref.getBoolean("emailPrefsDone", false);
                        boolean calendarPrefsDone = sharedPref.getBoolean("calendarPrefsDone", false);
                        boolean contactsPrefsDone = sharedPref.getBoolean("contactsPrefsDone", false);
                        if (dbAttachmentsMigrationDone && deviceNameMigrationDone && keystoreMigrationDone && userCertOverrideDone
                                && userHostOverrideDone
                                && emailPrefsDone && calendarPrefsDone && contactsPrefsDone) {
                            AgentNotifier.send(new UpgradeNotice(new String[1]));
                            // Once set, later runs skip both onUpgrade and this notification,
                            // while each migration is still checked against its own flag.
                            sharedPref.edit().putBoolean("informMaasMigrationCompleted", true).commit();
                            FileLogger.logDebug(TAG, "Successfully notified MaaS app about upgrade completion");
                        } else {
                            FileLogger.logWarning(TAG, "Some migration is left out, failed setting migration flag");
                            listener.onAbort();
                            return null;
                        }
                    } catch (Exception e) {
                        FileLogger.logError(TAG, e, "Error notifying MaaS app about upgrade completion");
                        listener.onAbort();
                        return null;
                    }
                } else {
                    FileLogger.logDebug(LogTag.of(this), "Already informed MaaS app that upgrade is completed");
                }
                // copy branding elements
                try {
                    // Branding copy failures are only logged as a warning; initialization
                    // continues.
                    FileLogger.logDebug(LogTag.of(this), "Start copying branding elements");
                    BrandingIconCache.copyBrandingIcons(contextToUse);
                    FileLogger.logDebug(LogTag.of(this), "Finished copying branding elements");
                } catch (Exception e) {
                    FileLogger.logWarning(LogTag.of(this), e, "Failed copying branding");
                }
                try {
                    FileLogger.logDebug(TAG, "Initializing MaaS360 PIM Policy");
                    AgentRegistry.initialize();
                    MsalAuthService.initialize(app, AgentAppInfo.getAgentInfo());
                    FileLogger.logDebug(TAG, "MSAL Value : " + MsalAuthService.getInstance(contextToUse).isMsalEnabled());
                    // When MSAL is enabled, only its log level is taken from the startup data;
                    // otherwise the legacy policy loader consumes that data.
                    if (MsalAuthService.getInstance(contextToUse).isMsalEnabled()) {
                        MsalUtils.applyLogLevel(initializationData);
                    } else {
                        LegacyPolicyLoader.loadPolicy(initializationData);
                    }
                    FileLogger.logDebug(TAG, "Finished initializing MaaS360 PIM Policy ");
                } catch (MaaS360SDKNotActivatedException e) {
                    FileLogger.logWarning(TAG, "Failed initializing MaaS360 PIM Policy - MaaS360SDKNotActivatedException");
                    listener.onAbort();
                    return null;
                }

                // Fetched here for the DAO check and reused after initialization to open the
                // database.
                KeystoreHolder accountStore = AppContext.getInstance().getKeystoreHolder();
                // A null keystore dao fails the PIM initialization
                if (accountStore.getKeystoreDao() == null) {
                    FileLogger.logError(TAG, "PIM initialization failed because keystore dao is null");
                    // Uses the wipe path, as for startup data that requires a wipe.
                    listener.onInitFailed();
                    return null;
                }
                FileLogger.logDebug(LogTag.of(this), "Initing background");
                // onBackgroundInit is called before the remaining components are initialized in
                // this fixed order.
                listener.onBackgroundInit();
                AppInitializer.initialize(contextToUse);
                TaskScheduler.initialize(contextToUse);
                ReceiverRegistrar.register(contextToUse);
                NotificationChannels.createChannels(contextToUse);
                ContextSingleton.getInstance(contextToUse);
                ExchangeUtils.initialize(contextToUse);
                PhishingChecker.getInstance(contextToUse);
                // A cancel arriving after the first check only skips onInitComplete, the SDK
                // registration and the widget refresh; the database opening below still runs.
                if (!isCancelled()) {
                    FileLogger.logDebug(LogTag.of(this), "Initialization succeeded");
                    listener.onInitComplete();
                    SdkRegistry.getInstance().register(DefaultSdkConfig.getInstance());
                    try {
                        // A not-activated SDK here is logged only and does not undo the completed
                        // initialization.
                        AccountAuthStore.getInstance(false).setFirstPartyListener(SdkListenerFactory.create());
                    } catch (MaaS360SDKNotActivatedException e) {
                        FileLogger.logError(TAG, e, "Unable to set first party SDK listener");
                    }
                    IntentHelper.sendRefreshWidgetsBroadcast(contextToUse);
                } else {
                    FileLogger.logDebug(LogTag.of(this), "Initialization cancelled");
                }
                // initialize the database by getting the instance
                accountStore.getDatabaseHelper().getWritableDatabase();
                // EmailAccount setup and the attachment cleanup run after the writable database is
                // opened, whether or not the task was cancelled at the second check.
                EmailAccount.initialize(contextToUse);
                AttachmentUtils.deleteAttachmentFiles(contextToUse, -1L);
                FileLogger.logDebug(LogTag.of(this), "End: Initializing PIM services");
                return null;
            }
            // Reached only when the task was cancelled before the migrations.
            return null;
        } finally {
            app.setPimInitializerRunning(false);
            app.setPimInitializerTask(null);
        }
    }

    /**
     * Uses the thread-pool executor so this task can run in parallel with other AsyncTasks instead
     * of queueing on the default serial executor.
     */
    public void start(Context context) {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
    }

    /**
     * Stage callbacks issued by doInBackground, each invoked on the background worker thread.
     */
    public interface InitializerListener {

        /**
         * Called when the startup data is empty, a critical migration fails, the migration
         * completion check fails or throws, or the SDK is not activated during policy setup;
         * initialization stops after it.
         */
        void onAbort();

        /**
         * Called when upgrade is needed to be done.
         */
        void onUpgrade();

        /**
         * Called when background services can be initialized.
         */
        void onBackgroundInit();

        /**
         * Called when pim has been initialized
         */
        void onInitComplete();

        /**
         * Called when pim initialization has failed and wipe will be done after calling this
         */
        void onInitFailed();

        /**
         * Called once the database is ready.
         */
        void onDatabaseReady();
    }
}
