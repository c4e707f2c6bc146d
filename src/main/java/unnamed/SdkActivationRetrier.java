/*
 * Tracks whether the SDK was ever activated, using a private preference flag, and retries failed
 * activation on the main thread. Callers start an attempt with activate and then report the
 * outcome through activateSdk or handleActivationFailure. A failure that qualifies schedules a
 * delayed message for RetryHandler, which dispatches a fresh InitSdkEvent. Once five retries have
 * been scheduled, the next failure goes to the activation listener instead. retryCount is shared
 * between these calls and is reset on success or when retries run out.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class SdkActivationRetrier {

    public static final String TAG = "Mn0";
    public static SdkActivationRetrier instance = null;

    public int retryCount = 0;
    /**
     * Bound to the main looper, so retries run on the main thread whichever thread schedules them.
     */
    public final RetryHandler handler = new RetryHandler(Looper.getMainLooper());

    public static String getTag() {
        return TAG;
    }

    public static SdkActivationRetrier getInstance() {
        if (instance == null) {
            synchronized (SdkActivationRetrier.class) {
                if (instance == null) {
                    instance = new SdkActivationRetrier();
                }
            }
        }
        return instance;
    }

    public void activate(AccountAuthStore authStore) {
        InitSdkEvent initSdkEvent = new InitSdkEvent();
        authStore.dispatch(initSdkEvent);
    }

    public void cancelRetry() {
        handler.removeMessages(0);
    }

    public void handleActivationFailure(AccountAuthStore authStore, ActivationStatus internalErrorCode, String message) {
        // A not-installed error is retried only if the SDK was activated once before; any other
        // error is retried only when CryptoUtil classifies it as retryable.
        if ((ActivationStatus.MAAS_NOT_INSTALLED == internalErrorCode &&
                isSdkActivated(authStore)) || CryptoUtil.isRetryableError(internalErrorCode)) {
            FileLogger.logDebug(TAG, "Handling SDK activation retry " + internalErrorCode.name());
            long retryInterval = ActivationStatus.MAAS_NOT_INSTALLED == internalErrorCode ? 5000 : 2000;
            // Failures arriving with counts 0 to 4 schedule a retry; the sixth failure in a row
            // finds the count at 5, resets it and reports.
            if (retryCount < 5) {
                scheduleRetry(retryInterval);
                retryCount++;
            } else {
                retryCount = 0;
                FileLogger.logInfo(TAG, "Attempted 5 times already, will not retry activation");
                authStore.getActivationListener().onActivationFailed(internalErrorCode, message);
            }
        } else {
            authStore.getActivationListener().onActivationFailed(internalErrorCode, message);
        }
    }

    public void activateSdk(AccountAuthStore authStore) {
        // Success clears the retry budget so that a later failure starts again from five retries.
        retryCount = 0;
        if (!isSdkActivated(authStore)) {
            setActivated(authStore, true);
        }
        authStore.getActivationListener().onActivated();
    }

    public final boolean isSdkActivated(AccountAuthStore authStore) {
        SharedPreferences preferences = authStore.getContext().getSharedPreferences("com.zalrenex.maas360sdk.core.IS_SDK_ACTIVATED_PREFERENCE", Context.MODE_PRIVATE);
        // A missing preferences object counts as never activated, as does an absent key.
        return preferences != null && preferences.getBoolean("isSDKActivatedOnce", false);
    }

    public void clearActivation(AccountAuthStore authStore) {
        setActivated(authStore, false);
    }

    public final void scheduleRetry(long retryInterval) {
        // Removing any pending message first keeps at most one retry queued.
        cancelRetry();
        handler.sendEmptyMessageDelayed(0, retryInterval);
    }

    public final void setActivated(AccountAuthStore authStore, boolean isActivated) {
        SharedPreferences preferences = authStore.getContext().getSharedPreferences("com.zalrenex.maas360sdk.core.IS_SDK_ACTIVATED_PREFERENCE", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isSDKActivatedOnce", isActivated);
            // commit writes synchronously, so a following isSdkActivated call sees the new value.
            editor.commit();
        }
    }

    public static class RetryHandler extends Handler {

        public RetryHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                try {
                    // The retry is dropped when activation already happened, and also when no
                    // store instance is returned.
                    if (!AgentAppInfo.isActivated()) {
                        AccountAuthStore authStore = AccountAuthStore.getInstance(true);
                        if (authStore != null) {
                            FileLogger.logInfo(getTag(), "Retrying SDK Activation");
                            authStore.dispatch(new InitSdkEvent());
                        }
                    }
                } catch (Exception e) {
                    FileLogger.logError(getTag(), e, "Unable to retry SDK Activation");
                }
            }
        }
    }
}
