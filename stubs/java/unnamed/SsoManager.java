/*
 * Stands in for the agent SDK's calls over the agent's service (the agent is not rebuilt; see IMaaSService): each
 * value is asked of the agent and decrypted with the shared secret, single sign-on is asked of it, and the changes
 * are handed to the app's listener as the SDK hands them.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360AppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360CertPinningInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Context;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceIdentityAttributes;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceNetworkState;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceSecurityInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360IPCEncryptionInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360PIMAppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Policy;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360SelectiveWipeStatus;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360UserInfo;

import javax.crypto.BadPaddingException;

public final class SsoManager {

    public static final String TAG = "SsoManager";

    public static Object get(IMaaSService service, String sharedSecret, String item)
            throws RemoteException, BadPaddingException {
        return CryptoUtil.decrypt(sharedSecret, service.getInfo(item));
    }

    public static MaaS360Context getContext(IMaaSService service, String sharedSecret)
            throws RemoteException, BadPaddingException {
        return (MaaS360Context) get(service, sharedSecret, Event.CONTEXT_CHANGE.name());
    }

    public static MaaS360SelectiveWipeStatus getSelectiveWipeStatus(IMaaSService service, String sharedSecret)
            throws RemoteException, BadPaddingException {
        return (MaaS360SelectiveWipeStatus) get(service, sharedSecret, Event.SELECTIVE_WIPE_STATUS_CHANGE.name());
    }

    public static MaaS360DeviceSecurityInfo getDeviceSecurityInfo(IMaaSService service, String sharedSecret)
            throws RemoteException, BadPaddingException {
        return (MaaS360DeviceSecurityInfo) get(service, sharedSecret, Event.DEVICE_SECURITY_INFO_CHANGE.name());
    }

    public static MaaS360Policy getPolicy(IMaaSService service, String sharedSecret)
            throws RemoteException, BadPaddingException {
        return (MaaS360Policy) get(service, sharedSecret, Event.POLICY_CHANGE.name());
    }

    public static MaaS360UserInfo getUserInfo(IMaaSService service, String sharedSecret)
            throws RemoteException, BadPaddingException {
        return (MaaS360UserInfo) get(service, sharedSecret, Event.USER_INFO_CHANGE.name());
    }

    public static MaaS360DeviceIdentityAttributes getDeviceIdentityAttributes(IMaaSService service,
            String sharedSecret) throws RemoteException, BadPaddingException {
        return (MaaS360DeviceIdentityAttributes) get(service, sharedSecret,
                Event.DEVICE_IDENTITY_ATTRIBUTE_CHANGE.name());
    }

    public static MaaS360AppConfig getAppConfig(IMaaSService service, String sharedSecret)
            throws RemoteException, BadPaddingException {
        return (MaaS360AppConfig) get(service, sharedSecret, Event.APP_CONFIG_UPDATE.name());
    }

    public static MaaS360PIMAppConfig getPimAppConfig(IMaaSService service, String sharedSecret)
            throws RemoteException, BadPaddingException {
        return (MaaS360PIMAppConfig) get(service, sharedSecret, Event.PIM_APP_CONFIG_UPDATE.name());
    }

    public static Object getDocsAppConfig(IMaaSService service, String sharedSecret)
            throws RemoteException, BadPaddingException {
        return get(service, sharedSecret, Event.DOCS_APP_CONFIG_UPDATE.name());
    }

    public static Object getBrowserAppConfig(IMaaSService service, String sharedSecret)
            throws RemoteException, BadPaddingException {
        return get(service, sharedSecret, Event.BROWSER_APP_CONFIG_UPDATE.name());
    }

    public static Object getKioskAppConfig(IMaaSService service, String sharedSecret)
            throws RemoteException, BadPaddingException {
        return get(service, sharedSecret, Event.KIOSK_APP_CONFIG_UPDATE.name());
    }

    public static Object getFirstPartyAppContext(IMaaSService service, String sharedSecret)
            throws RemoteException, BadPaddingException {
        return get(service, sharedSecret, Event.FIRST_PARTY_APP_CONTEXT_CHANGE.name());
    }

    public static Object getSupportInfo(IMaaSService service, String sharedSecret)
            throws RemoteException, BadPaddingException {
        return get(service, sharedSecret, Event.MAAS_SUPPORT_INFO_UPDATE.name());
    }

    public static MaaS360CertPinningInfo getCertPinningInfo(IMaaSService service, String sharedSecret)
            throws RemoteException, BadPaddingException {
        return (MaaS360CertPinningInfo) get(service, sharedSecret, Event.THIRD_PARTY_CERT_PINNING_INFO_CHANGE.name());
    }

    public static MaaS360DeviceNetworkState getDeviceNetworkState(IMaaSService service, String sharedSecret)
            throws RemoteException, BadPaddingException {
        return (MaaS360DeviceNetworkState) get(service, sharedSecret, Event.DEVICE_NETWORK_STATE_UPDATE.name());
    }

    public static MaaS360IPCEncryptionInfo getIpcEncryptionInfo(IMaaSService service, String sharedSecret)
            throws RemoteException, BadPaddingException {
        return (MaaS360IPCEncryptionInfo) get(service, sharedSecret, "IPC_ENCRYPTION_INFO");
    }

    public static boolean isContextChanged(IMaaSService service, String sharedSecret) throws RemoteException {
        return service.isContextChanged();
    }

    public static void performSso(IMaaSService service, String sharedSecret, boolean fromUser, boolean silent)
            throws RemoteException {
        service.performSso(fromUser, silent);
    }

    /**
     * As performSso, for a check that has no caller to tell of a failure: a failure is logged.
     */
    public static void checkForSso(IMaaSService service, String sharedSecret, boolean fromUser, boolean silent) {
        try {
            performSso(service, sharedSecret, fromUser, silent);
        } catch (RemoteException e) {
            FileLogger.logError(TAG, e);
        }
    }

    public static void dispatchEvent(Object value, Event event) {
        sendEvent(value, event, false);
    }

    /**
     * Hands the agent's value to the app's listener, on the main thread when asked to; the listener
     * takes no other changes than these.
     */
    public static void sendEvent(final Object value, final Event event, boolean onMainThread) {
        final AccountAuthStore store = AccountAuthStore.instance;
        if (store == null) {
            return;
        }
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                MaaSListener listener = store.listener;
                switch (event) {
                    case CONTEXT_CHANGE:
                        listener.onDeviceContextUpdated((MaaS360Context) value);
                        break;
                    case POLICY_CHANGE:
                        listener.onPolicyChanged((MaaS360Policy) value);
                        break;
                    case SELECTIVE_WIPE_STATUS_CHANGE:
                        listener.onSelectiveWipeStatus((MaaS360SelectiveWipeStatus) value);
                        break;
                    case DEVICE_SECURITY_INFO_CHANGE:
                        listener.onDeviceSecurityInformation((MaaS360DeviceSecurityInfo) value);
                        break;
                    case APP_CONFIG_UPDATE:
                        listener.onAppConfigUpdated((MaaS360AppConfig) value);
                        break;
                    case USER_INFO_CHANGE:
                        listener.onUserDetailsUpdated((MaaS360UserInfo) value);
                        break;
                    case DEVICE_IDENTITY_ATTRIBUTE_CHANGE:
                        listener.onIdentityAttributes((MaaS360DeviceIdentityAttributes) value);
                        break;
                    case CONTAINER_SSO_LOCK_UPDATE:
                        listener.onContainerLockChange(store.isContainerLocked());
                        break;
                    default:
                        break;
                }
            }
        };
        if (onMainThread) {
            new Handler(Looper.getMainLooper()).post(deliver);
        } else {
            deliver.run();
        }
    }
}
