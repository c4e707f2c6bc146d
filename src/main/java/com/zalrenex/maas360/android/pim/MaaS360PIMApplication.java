/*
 * Application object for the PIM app. On creation it sets up logging, crash reporting and the base
 * initialization. It is also the listener that PIMInitializerTask reports each initialization
 * stage to, and it forwards most stages to handler methods inherited from AppContext.
 * startPimInitializer launches that task unless one is already registered as running. wipeAccounts
 * starts an EmailWipeTask when accounts exist, and getSystemService lets a shared
 * ServiceInterceptor answer service lookups before the framework does.
 */
package com.zalrenex.maas360.android.pim;

import android.accounts.Account;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.zalrenex.maas360.android.pim.service.StatsLoggerReceiver;

import unnamed.AccountUtils;
import unnamed.AppContext;
import unnamed.AppInitializer;
import unnamed.AssetLoader;
import unnamed.ContactsSyncHelper;
import unnamed.CrashReporter;
import unnamed.FileLogger;
import unnamed.LogTag;
import unnamed.NotificationChannels;
import unnamed.NotificationHelper2;
import unnamed.ProcessInit;
import unnamed.SdkActivator;
import unnamed.ServiceInterceptor;
import unnamed.SmimeUtils;

/**
 * Application class of the PIM app; drives PIM initialization and wipe
 */
public class MaaS360PIMApplication extends AppContext implements PIMInitializerTask.InitializerListener {

    public static final ServiceInterceptor serviceInterceptor = new ServiceInterceptor();

    /**
     * With no accounts the wipe is finished at once as successful; otherwise an EmailWipeTask runs
     * on its own thread and this method returns before the wipe ends.
     */
    @Override
    public void wipeAccounts() {
        Account[] accounts = AccountUtils.getAccounts(getApplicationContext());
        if (accounts == null || accounts.length == 0) {
            FileLogger.logDebug(AppContext.TAG, "Nothing to wipe");
            SdkActivator.finishWipe(true);
        } else {
            // Prevents a second EmailWipeTask from binding to the email service while one is
            // reported in progress.
            if (AppContext.isEmailWipeInProgress()) {
                FileLogger.logDebug(LogTag.of(this), "Email wipe is already in progress, skipping current call");
            } else {
                EmailWipeTask emailWipeTask = new EmailWipeTask(getApplicationContext(), new EmailWipeTask.WipeCallback() {

                    /**
                     * Callback invoked when the wipe completes
                     *
                     * @param wipeOperationSuccessful <code>true</code> if wipe was successful,
                     *                                <code>false</code> otherwise.
                     */
                    @Override
                    public void onWipeComplete(boolean wipeOperationSuccessful) {
                        // Only a failed wipe reaches finishWipe from this callback, and it passes
                        // true; on success nothing here is called. The callback runs on the task's
                        // worker thread, not the UI thread.
                        if (!wipeOperationSuccessful) {
                            SdkActivator.finishWipe(true);
                        }
                    }
                });
                emailWipeTask.start();
            }
        }
    }

    @Override
    public void onAbort() {
        handleInitAbort();
    }

    @Override
    public void onUpgrade() {
        handleUpgrade();
    }

    @Override
    public void onBackgroundInit() {
        startBackgroundServices();
    }

    @Override
    public void onInitComplete() {
        FileLogger.logDebug(LogTag.of(this), "received pim initialization complete callback");
        handleInitComplete();
    }

    /**
     * Reached when the startup data requires a wipe or the keystore DAO is missing; the init-abort
     * handling runs before the invalid-state report.
     */
    @Override
    public void onInitFailed() {
        FileLogger.logWarning(LogTag.of(this), "Not able to initialize. We will wipe");
        handleInitAbort();
        SdkActivator.handleMaaSInvalidState("DB_FAILURE");
    }

    @Override
    public void onDatabaseReady() {
        handleDatabaseReady();
    }

    /**
     * Hook run at the end of onCreate; empty here
     */
    public final void emptyHook() {
    }

    @Override
    public Object getSystemService(String name) {
        // A non-null result from the interceptor replaces the framework service for that name;
        // null falls through to the normal lookup.
        ServiceInterceptor hook = MaaS360PIMApplication.serviceInterceptor;
        Object service = hook.intercept(this, name);
        if (service != null) {
            FileLogger.logInfo(LogTag.of(this), "Service is intercepted by: " + LogTag.of(hook));
            return service;
        }
        return super.getSystemService(name);
    }

    @Override
    public void onCreate() {
        // Logging is first pinned to WARN and raised to DEBUG only for debug builds, and both are
        // set before initialize() is called.
        super.onCreate();
        AssetLoader.initialize(this);
        CrashReporter.setChannelProvider(new CrashReporter.ChannelProvider() {
            @Override
            public String describeChannels(Context context) {
                return NotificationChannels.dumpChannels(context);
            }
        });
        ProcessInit.initialize(this);
        SmimeUtils.initialize();
        FileLogger.setNativeLogLevel(Log.WARN);
        if (AppContext.isDebugBuild()) {
            FileLogger.setNativeLogLevel(Log.DEBUG);
            FileLogger.logInfo(LogTag.of(this), "in debug build, will enable debug logs");
            FileLogger.setDebugMode(true);
        }
        initialize();
        StatsLoggerReceiver.scheduleStatsLogging(getApplicationContext());
        emptyHook();
    }

    @Override
    public void clearLocalState() {
        // This lookup goes through the overridden getSystemService, so the interceptor can supply
        // the NotificationManager.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationHelper2.cancelAllOfType(notificationManager, null);
        ContactsSyncHelper.INSTANCE.clear(getApplicationContext(), null);
        AppInitializer.clear(getApplicationContext());
    }

    @Override
    public void startPimInitializer() {
        // Skips only when the running flag is set and a task is registered. PIMInitializerTask
        // sets both at the start of doInBackground and clears both in its finally block. A task
        // that is started but not yet executing therefore does not block a second one.
        if (pimInitializerRunning && pimInitializerTask != null) {
            FileLogger.logDebug(LogTag.of(this), "PIMInitializerTask is already running");
            return;
        }
        // The application serves both as the listener and as the Context handed to doInBackground.
        new PIMInitializerTask(this).start(this);
    }
}
