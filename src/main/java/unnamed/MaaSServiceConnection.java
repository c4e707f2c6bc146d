/*
 * Authentication runs on one background thread shared by all instances. When a service connects,
 * that thread sends the encrypted app id and secret through activate(), unless the app is already
 * authenticated and the event is not retryable. It then decodes the status reply and takes one of
 * three paths: it stops with a failure report, posts a delayed RetryTask, or reaches a stored or
 * newly exchanged shared secret for onSharedSecretReady. The subclass's Event drives which
 * statuses are tolerated and which retries apply. RetryTask keeps per-event counts in a static map
 * guarded by its class lock.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import security.Keys;

import com.zalrenex.maas360.android.ipc.model.Event;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.BadPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds to the MaaS app, authenticates this app with it, obtains a shared secret and hands it to
 * the subclass. The service is unbound afterwards whatever the outcome, and bound again when the
 * data from MaaS fails to decrypt.
 */
public abstract class MaaSServiceConnection implements ServiceConnection {

    public static final String TAG = "pW";

    /**
     * A single thread shared by all instances, so authentications from different connections run
     * one at a time in submission order.
     */
    public static final ExecutorService executor = Executors
            .newSingleThreadExecutor();
    /**
     * Set by onServiceConnected and cleared by onServiceDisconnected; authenticate uses it to tell
     * a dropped service apart from a null-pointer failure while connected.
     */
    public boolean connected;

    public static String getTag() {
        return TAG;
    }

    /**
     * Entry point used by the executor task; it runs authenticate on the executor thread.
     */
    public static void runConnection(final MaaSServiceConnection obj, final ComponentName component, final IMaaSService maaSService) {
        obj.authenticate(component,maaSService);
    }

    /**
     * Called only once a shared secret is available; a BadPaddingException thrown here leads
     * authenticate into its clear-and-reconnect path.
     */
    public abstract void onSharedSecretReady(AccountAuthStore clientInfo,
            String sharedSecret, IMaaSService maaSService)
            throws RemoteException, BadPaddingException, AuthException2;

    /**
     * The Event this connection serves: it decides whether activation repeats when already
     * authenticated, which failure statuses are tolerated, and which event's retry count is reset.
     */
    public abstract Event getEvent();

    public final void authenticate(final ComponentName component,
            final IMaaSService maaSService) {

        String sharedSecret;

        AccountAuthStore clientInfo = null;

        // Set only on the decryption-failure path, so that finally keeps the binding started by
        // connect.
        boolean reconnecting = false;

        try {

            clientInfo = AccountAuthStore.getInstance(true);

            // Starts as success, so when activation is skipped the code goes straight to the
            // shared-secret step with no key exchange forced.
            int status = ActivationStatus.AUTHENTICATION_SUCCESSFUL.ordinal();
            String reason = null;

            // Authenticate with MaaS unless already authenticated or the event requires it
            if (!AccountAuthStore
                    .isAuthenticated() || CryptoUtil.isRetryableEvent(getEvent())) {

                // The same key encrypts the app id and secret and decrypts every entry of the
                // reply.
                byte[] key = Keys.getKey();

                String[] data = maaSService.activate(CryptoUtil.encrypt(key, clientInfo.getAppId().getBytes()),
                        CryptoUtil.encrypt(key, clientInfo.getAppSecret().getBytes()),
                        885);

                if (data == null || data.length == 0) {
                    //Probably MaaS version is < 5.10

                    FileLogger.logError(TAG, "MaaS360 version is less than 5.10");

                    clientInfo.onAuthenticationFailed(component.getPackageName(),
                            ActivationStatus.INVALID_SDK_VERSION, "INVALID_SDK_VERSION");
                    return;
                }
                else{
                    // data[0] decrypts to a status ordinal and data[1] to the reason text; a
                    // non-numeric status throws NumberFormatException, which the generic catch
                    // reports as UNKNOWN_ERROR.
                    status = Integer.parseInt(new String(CryptoUtil.decrypt(key,data[0])));

                    reason = new String(CryptoUtil.decrypt(key, data[1]));

                    // Without a third entry the version stays 510; with one, it is read from
                    // IPC_LIB_VERSION, and invalid JSON gives 0, which is below any positive
                    // minimum.
                    String ipcLibVersion = "510";

                    if(data.length == 3 ){
                        try {
                            JSONObject jsonObject = new JSONObject(new String(CryptoUtil.decrypt(key,data[2])));
                            ipcLibVersion = String.valueOf(jsonObject.getInt("IPC_LIB_VERSION"));
                        } catch (JSONException e) {
                            FileLogger.logError(TAG,e.getMessage());
                            //Only reached when data[2] is not valid JSON
                            ipcLibVersion = "0";
                        }
                    }

                    int maasVersion = Integer.parseInt(ipcLibVersion);

                    clientInfo.setMaaSIpcVersion(maasVersion);

                    // if IPCVersion from MAAS is less than allowed version in SDK then sdk version is invalid
                    if(maasVersion < clientInfo.getMinMaaSIpcVersion()) {
                        FileLogger.logError(TAG, "MaaS360 version is: "+ipcLibVersion+" But minimum allowed MaaS version is: "+clientInfo.getMinMaaSIpcVersion());
                        status = ActivationStatus.INVALID_SDK_VERSION.ordinal();
                        reason = "INVALID_SDK_VERSION";
                    }

                    // Refreshed on every activation, so a later status other than
                    // MAAS_NOT_OPERATIONAL clears the flag.
                    clientInfo.setMaaSNotOperational(status == ActivationStatus.MAAS_NOT_OPERATIONAL.ordinal());

                }

                if (status != ActivationStatus.AUTHENTICATION_SUCCESSFUL.ordinal()
                        && status != ActivationStatus.AUTHENTICATION_SUCCESSFUL_KEY_EXCHANGE_NEEDED.ordinal()) {
                    // Three status/event pairs, such as MAAS_CONTAINER_BLOCKED with
                    // SELECTIVE_WIPE_STATUS_CHANGE, are only logged and continue to the
                    // shared-secret step.
                    if(status == ActivationStatus.MAAS_CONTAINER_BLOCKED.ordinal() && Event.SELECTIVE_WIPE_STATUS_CHANGE == this.getEvent()) {
                        FileLogger.logInfo(TAG,"Container blocked. Selective wipe status update event.");
                    }
                    else if(status == ActivationStatus.MAAS_NOT_ENROLLED.ordinal() && Event.REMOVE_MDM_CONTROL == this.getEvent()) {
                        FileLogger.logInfo(TAG,"Container blocked. Removed MDM contol update event.");
                    }
                    else if(status == ActivationStatus.SHARED_USER_NOT_SIGNED_IN.ordinal() && Event.SHARED_DEVICE_LOGIN_STATUS_CHANGE == this.getEvent()) {
                        FileLogger.logInfo(TAG, "Container blocked. Shared user login update event.");
                    }
                    else {
                        // MAAS_NOT_OPERATIONAL stops here through onMaaSNotOperational, except for
                        // the two PIN events, which go on to the shared-secret step.
                        if(status == ActivationStatus.MAAS_NOT_OPERATIONAL.ordinal()) {
                            FileLogger.logWarning(TAG, "Maas not operational as Database not ready.");
                            //PIN prompt events continue with the key exchange, all others report the state and stop.
                            if(Event.PROMPT_FOR_PIN != this.getEvent() && Event.SHOW_PIN_EXPIRY_NOTIFICATION != this.getEvent()) {
                                clientInfo.onMaaSNotOperational(component.getPackageName(), status);
                                return;
                            }
                        }
                        else if (status < ActivationStatus.values().length && CryptoUtil.isRetryableStatus(ActivationStatus.values()[status])
                                && CryptoUtil.isRetryableEvent(this.getEvent())) {
                            // Retryable statuses on retryable events post a RetryTask to the main
                            // looper 5000 ms later and return, and finally still unbinds this
                            // connection. The length check sends out-of-range ordinals past this
                            // branch.
                            new Handler(clientInfo.getContext().getMainLooper())
                                    .postDelayed(
                                            new RetryTask(
                                                    this.getEvent(),
                                                    clientInfo
                                            ),
                                            5000
                                    );
                            return;
                        }
                        else {
                            FileLogger.logError(TAG, clientInfo.getContext()
                                    .getPackageName(), " is not authorized");
                            // Any remaining status is reported as an authentication failure
                            // carrying the reason text MaaS returned.
                            clientInfo.onAuthenticationFailed(component.getPackageName(),
                                    ActivationStatus.values()[status],
                                    reason);
                            return;
                        }
                    }
                }
                else{
                    FileLogger.logInfo(TAG, "Auth success. Status : "+status);
                }
            }


            // Reuse the stored shared secret or exchange keys for a new one.
            sharedSecret = SecretStore.getSecret(
                    clientInfo.getContext(), component.getPackageName());

            // A new exchange happens when nothing is stored for this package or MaaS asks for one;
            // the new secret is saved before the subclass receives it.
            if (TextUtils.isEmpty(sharedSecret) || status == ActivationStatus.AUTHENTICATION_SUCCESSFUL_KEY_EXCHANGE_NEEDED.ordinal()) {
                FileLogger.logInfo(TAG, "Exchanging key.");

                sharedSecret = exchangeKeys(maaSService);

                SecretStore.saveSecret(clientInfo.getContext(),
                        component.getPackageName(), sharedSecret);

                FileLogger.logDebug(TAG, "Saved shared secret for ",
                        component.getPackageName());
            }
            else {
                FileLogger.logDebug(TAG, "Found existing shared secret for ",
                        component.getPackageName());
            }

            onSharedSecretReady(clientInfo, sharedSecret, maaSService);
            // Counts are cleared only after the subclass accepts the secret, and INIT_SDK clears
            // the counts of every event.
            RetryTask.clearRetries(this.getEvent());
        }
        catch (NullPointerException e) {
            // A null-pointer failure after the service has disconnected is only logged; while
            // still connected it is reported as UNKNOWN_ERROR.
            if (!connected) {
                FileLogger.logWarning(TAG, "MaaS may have died : ", e.getMessage());
            } else {
                FileLogger.logError(TAG, e);

                clientInfo.onAuthenticationFailed(component.getPackageName(),
                        ActivationStatus.UNKNOWN_ERROR, "UNKNOWN_ERROR");
            }

        }
        catch (RemoteException e) {
            FileLogger.logError(TAG, e);

            // A failed binder call is reported as UNABLE_TO_CONNECT_MAAS.
            clientInfo.onAuthenticationFailed(component.getPackageName(),
                    ActivationStatus.UNABLE_TO_CONNECT_MAAS, "UNABLE_TO_CONNECT");

        }
        catch (BadPaddingException e) {
            FileLogger.logError(TAG, e);

            // The platform is returning corrupt data.
            // Since the sdk is not able to successfully decrypt.
            // Clear the existing secret and reconnect.
            SecretStore.clear(clientInfo.getContext());

            FileLogger.logInfo(TAG, "Corrupt data. Retry connection to MaaS");

            // Unbind the current binding first, so the new one is kept.
            try {
                clientInfo.getContext().unbindService(this);
            } catch (IllegalArgumentException ex) {
                FileLogger.logWarning(TAG, ex.getMessage());
            }
            // With this flag set, finally skips its unbind, which would otherwise drop the binding
            // just requested by connect(this), since the same object is the ServiceConnection.
            reconnecting = true;

            // Reconnect.
            clientInfo.connect(this);

        }
        catch (AuthException2 e) {
            FileLogger.logError(TAG, e);

            // AuthException2, which can come from the subclass, is reported as SDK_NOT_ACTIVATED.
            clientInfo.onAuthenticationFailed(component.getPackageName(),
                    ActivationStatus.SDK_NOT_ACTIVATED, "SDK_NOT_ACTIVATED");

        }
        catch (Exception e) {
            FileLogger.logError(TAG, e);

            clientInfo.onAuthenticationFailed(component.getPackageName(),
                    ActivationStatus.UNKNOWN_ERROR, "UNKNOWN_ERROR");
        } finally {
            //ensure service is unbound and do not hold a reference
            if (!reconnecting) {
                try {
                    // Every other path ends here, including early returns and the retry post;
                    // IllegalArgumentException, thrown when not bound, is only logged.
                    clientInfo.getContext().unbindService(this);
                } catch (IllegalArgumentException e) {
                    FileLogger.logWarning(TAG, e.getMessage());
                }
            }

        }
    }

    /**
     * Sends the generated client key Base64-encoded, then Base64-decodes the key MaaS returns
     * before joining the parts. A RemoteException from exchangeKey propagates to authenticate,
     * which reports UNABLE_TO_CONNECT_MAAS.
     */
    public final String exchangeKeys(final IMaaSService maaSService) throws
            RemoteException {
        FileLogger.logDebug(TAG, "Exchanging keys to arrive at Shared Secret");

        String clientKey = CryptoUtil.generateKey();

        byte[] encodedClientKey = Base64.encode(clientKey.getBytes(), Base64.DEFAULT);

        byte[] maasServerKeyBytes = maaSService.exchangeKey(encodedClientKey);
        byte[] decodedMaasServerKeyBytes = Base64.decode(maasServerKeyBytes, Base64.DEFAULT);

        // The shared secret is the local key, the key returned by MaaS
        // and the generated client key.
        return new String(Keys.getKey()) + new String(decodedMaasServerKeyBytes) +
                clientKey;
    }

    @Override
    public void onServiceConnected(final ComponentName name,
            final IBinder service) {
        // Android delivers this callback on the main thread, so the synchronous binder calls of
        // authenticate are moved to the shared executor.
        FileLogger.logDebug(TAG, "Connected to MaaS app : ", name
                .getPackageName());

        // Set before the task is queued, so the null-pointer handler in authenticate treats the
        // connection as live.
        connected = true;

        final IMaaSService maaSService = IMaaSService.Stub.asInterface(service);
        Runnable authAsyncTask = new Runnable() {
            @Override
            public void run() {
                runConnection(MaaSServiceConnection.this, name,maaSService);
            }
        };

        executor.submit(authAsyncTask);
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        FileLogger.logInfo(TAG, "Disconnected service from MaaS");

        // Only clears the flag; an authentication already running continues, and a later
        // NullPointerException in it is logged as MaaS having died.
        connected = false;
    }

    /**
     * Reconnects for one event through an EventRequest; counts are shared by all tasks for that
     * event and guarded by the RetryTask class lock, which clearRetries also takes.
     */
    public static class RetryTask implements Runnable{
        public static Map<Event, Integer> retryCounts = new HashMap<>();

        public AccountAuthStore client;
        public Event event;

        public RetryTask(final Event event, final AccountAuthStore client){
            this.event = event;
            this.client = client;
        }

        public static synchronized void clearRetries(final Event event) {
            if (Event.INIT_SDK == event) {
                retryCounts.clear();
            }
            else {
                retryCounts.remove(event);
            }

        }

        @Override
        public void run() {
            synchronized (RetryTask.class) {
                // Worked through: a new event has no count and stores 1, and runs proceed while
                // the count is at most 5. The sixth retry therefore stores 6, and a seventh run
                // stops here.
                if (retryCounts.get(this.event) != null && retryCounts.get(this.event) > 5) {
                    FileLogger.logError(MaaSServiceConnection.getTag(), "Event " + this.event, " retry exceeded max retries count");
                    return;
                }

                retryCounts.put(this.event, (retryCounts.get(this.event)==null?0:retryCounts.get(this.event))+1);
            }

            FileLogger.logInfo(MaaSServiceConnection.getTag(), "Retrying : " +
                    this.event);

            // connect runs after the lock is released, with no callback data beyond the event.
            this.client.connect(new EventRequest(this.event, null));
        }
    }
}
