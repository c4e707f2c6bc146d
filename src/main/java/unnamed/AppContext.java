package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;

import com.zalrenex.maas360.email.NotificationController;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

/**
 * Application base of the PIM app. It starts SDK activation, runs the PIM initialization once the
 * SDK is activated, keeps the resulting state (initializing, upgrading, failed, ready) and tells the
 * screens about each change with a local broadcast.
 */
public abstract class AppContext extends Application {

    public static final String TAG = "AppContext";

    public static AppContext instance;

    public static volatile boolean activationInProgress;
    public static volatile boolean authenticated;
    public static volatile boolean wiping;
    public static volatile boolean emailWipeInProgress;
    public static volatile boolean selfWipeInitiated;

    public volatile boolean sdkInitialized;
    public volatile boolean sdkVersionInvalid;
    public volatile boolean initializing;
    public volatile boolean upgrading;
    public volatile boolean initFailed;
    public volatile boolean databaseReady;
    public volatile boolean backgroundReady;
    public volatile boolean ready;
    public volatile String invalidationReason;

    /**
     * Set by the running PIMInitializerTask for as long as it runs, so that no second one starts.
     */
    public volatile boolean pimInitializerRunning;
    public volatile AsyncTask<Context, Void, Void> pimInitializerTask;

    public KeystoreHolder keystoreHolder;
    public TempFileManager tempFileManager;

    /**
     * The app's activities from creation to destruction, oldest first.
     */
    public final List<Activity> activities = new ArrayList<Activity>();

    public static AppContext getInstance() {
        return instance;
    }

    public static AppContext get() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    /**
     * The app's own preferences, where the one-time migration flags are kept.
     */
    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isDebugBuild() {
        return (instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Whether S/MIME certificates can be kept: the certificate store needs a PKCS12 key store from
     * the provider it uses (the platform's from Android P on, else Bouncy Castle's).
     */
    public static boolean isSmimeSupported() {
        try {
            if (PlatformCheck.useDefaultProvider()) {
                KeyStore.getInstance("PKCS12");
            } else {
                KeyStore.getInstance("PKCS12", "BC");
            }
            return true;
        } catch (GeneralSecurityException e) {
            FileLogger.logWarning(TAG, "No PKCS12 key store: " + e);
            return false;
        }
    }

    public static boolean isActivationInProgress() {
        return activationInProgress;
    }

    public static void setActivationInProgress(boolean inProgress) {
        activationInProgress = inProgress;
    }

    public static void setAuthenticated(boolean isAuthenticated) {
        authenticated = isAuthenticated;
    }

    public static boolean isWiping() {
        return wiping;
    }

    public static void setWiping(boolean isWiping) {
        wiping = isWiping;
    }

    public static boolean isEmailWipeInProgress() {
        return emailWipeInProgress;
    }

    public static void setEmailWipeInProgress(boolean inProgress) {
        emailWipeInProgress = inProgress;
    }

    public static boolean isSelfWipeInitiated() {
        return selfWipeInitiated;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                synchronized (activities) {
                    activities.add(activity);
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (activities) {
                    activities.remove(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * @return the activities that exist now, oldest first
     */
    public List<Activity> getActivities() {
        synchronized (activities) {
            return new ArrayList<Activity>(activities);
        }
    }

    /**
     * Opens the key store and starts SDK activation; the PIM initialization follows once the SDK
     * is activated.
     */
    public void initialize() {
        FileLogger.logInfo(TAG, "Initializing application");
        keystoreHolder = new KeystoreHolder(this);
        SdkActivator.checkActivation();
    }

    public KeystoreHolder getKeystoreHolder() {
        return keystoreHolder;
    }

    public synchronized TempFileManager getTempFileManager() {
        if (tempFileManager == null) {
            tempFileManager = new TempFileManager(this);
        }
        return tempFileManager;
    }

    public void setSdkInitialized(boolean initialized) {
        sdkInitialized = initialized;
    }

    /**
     * The SDK is activated: the PIM initialization runs unless the app is ready already.
     */
    public void onSdkActivated() {
        authenticated = true;
        clearInvalidation();
        if (ready) {
            FileLogger.logInfo(TAG, "SDK activated, app is ready already");
            return;
        }
        FileLogger.logInfo(TAG, "SDK activated, starting PIM initialization");
        initFailed = false;
        initializing = true;
        sendLocalBroadcast(new Intent("APP_INITIALIZATION_IN_PROGRESS"));
        startPimInitializer();
    }

    public void sendSdkActivatedBroadcast() {
        sendLocalBroadcast(new Intent("SDK_ACTIVATION_ACTION"));
    }

    public abstract void startPimInitializer();

    public abstract void wipeAccounts();

    public abstract void clearLocalState();

    public void setPimInitializerRunning(boolean running) {
        pimInitializerRunning = running;
    }

    public void setPimInitializerTask(AsyncTask<Context, Void, Void> task) {
        pimInitializerTask = task;
    }

    public boolean isLoadingView() {
        return pimInitializerRunning;
    }

    public AsyncTask<Context, Void, Void> getLoadViewTask() {
        return pimInitializerTask;
    }

    public void handleUpgrade() {
        FileLogger.logInfo(TAG, "PIM upgrade in progress");
        upgrading = true;
        sendLocalBroadcast(new Intent("APP_UPGRADE_IN_PROGRESS"));
    }

    public void handleDatabaseReady() {
        FileLogger.logInfo(TAG, "Database keys are set");
        databaseReady = true;
    }

    public void startBackgroundServices() {
        FileLogger.logInfo(TAG, "Background work may start");
        backgroundReady = true;
        // New mail of the accounts that notify is watched from here on
        NotificationController.getInstance(this).setNotificationsEnabled(true);
    }

    public void handleInitComplete() {
        FileLogger.logInfo(TAG, "PIM initialization complete, app is ready for UI");
        initializing = false;
        upgrading = false;
        initFailed = false;
        ready = true;
        sendLocalBroadcast(new Intent("APP_READY_FOR_UI"));
    }

    public void handleInitAbort() {
        FileLogger.logWarning(TAG, "PIM initialization aborted");
        initializing = false;
        upgrading = false;
        ready = false;
        initFailed = true;
        sendLocalBroadcast(new Intent("APP_INITIALIZATION_FAILED"));
    }

    /**
     * Retry from the failed page: a new initialization when the SDK is activated, else a new
     * activation.
     */
    public void retryActivation() {
        FileLogger.logInfo(TAG, "Retrying activation");
        initFailed = false;
        if (AgentAppInfo.isSdkActivated()) {
            onSdkActivated();
        } else {
            SdkActivator.resetSdkActivation();
            SdkActivator.checkActivation();
        }
    }

    public boolean isReady() {
        return ready && invalidationReason == null;
    }

    public boolean isAppReady() {
        return isReady();
    }

    public boolean isReadyForUi() {
        return isReady();
    }

    /**
     * An email wipe removes the accounts through the providers also after the session ended (the
     * hard reset wipes once the app was invalidated), as long as the database keys are there.
     */
    public boolean isReadyForBackground() {
        return databaseReady && (backgroundReady && invalidationReason == null || emailWipeInProgress);
    }

    public boolean isReadyForBackgroundOps() {
        return isReadyForBackground() && !wiping && !emailWipeInProgress;
    }

    public boolean isInitializing() {
        return initializing;
    }

    public boolean isUpgrading() {
        return upgrading;
    }

    public boolean isInitFailed() {
        return initFailed;
    }

    public boolean isSdkVersionInvalid() {
        return sdkVersionInvalid;
    }

    public void onSdkVersionInvalid() {
        sdkVersionInvalid = true;
        sendLocalBroadcast(new Intent("INVALIDATE_SDK_VERSION"));
    }

    /**
     * The agent no longer lets this app run: the running initialization is cancelled and the app
     * is no longer ready.
     */
    public void onInvalidState() {
        FileLogger.logWarning(TAG, "App is in invalid state");
        AsyncTask<Context, Void, Void> task = pimInitializerTask;
        if (task != null) {
            task.cancel(true);
        }
        ready = false;
        initializing = false;
        upgrading = false;
        backgroundReady = false;
    }

    /**
     * Tells every screen and service that the session is invalid; the reason goes with the
     * broadcast as INVALIDATION_CAUSE.
     */
    public void notifyInvalidation(String reason, boolean hardWipe) {
        FileLogger.logInfo(TAG, "Notifying invalidation, reason: " + reason + ", hard wipe: " + hardWipe);
        invalidationReason = reason == null ? "" : reason;
        // The session ends with the SDK's activation: the next activation asks the agent again
        AgentAppInfo.setAgentInfo(null);
        ready = false;
        initializing = false;
        Intent intent = new Intent("INVALIDATION_ACTION");
        intent.putExtra("INVALIDATION_CAUSE", reason);
        sendLocalBroadcast(intent);
        if (hardWipe) {
            clearLocalState();
        }
    }

    public void clearInvalidation() {
        invalidationReason = null;
    }

    public void blockAccess() {
        FileLogger.logWarning(TAG, "Device not compliant, blocking access");
        sendLocalBroadcast(new Intent("DEVICE_NOT_COMPLIANT"));
    }

    /**
     * An email wipe is starting; activation results wait until it ends.
     */
    public void prepareWipe() {
        emailWipeInProgress = true;
    }

    /**
     * After 5 seconds, removes the accounts and the local state and ends the process.
     */
    public void scheduleHardReset(final String reason) {
        selfWipeInitiated = true;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                FileLogger.logWarning(TAG, "Hard reset, reason: " + reason);
                wipeAccounts();
                clearLocalState();
                getPreferences(AppContext.this).edit().clear().commit();
                Process.killProcess(Process.myPid());
            }
        }, 5000);
    }

    public String getConfiguredEmail() {
        return getPreferences(this).getString("configuredEmail", null);
    }

    public void setConfiguredEmail(String email) {
        getPreferences(this).edit().putString("configuredEmail", email).commit();
    }

    public final void sendLocalBroadcast(Intent intent) {
        LocalBroadcast.getInstance(this).sendBroadcast(intent);
    }
}
