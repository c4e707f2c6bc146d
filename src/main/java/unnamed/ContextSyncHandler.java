/*
 * Pulls the latest account state from the remote service once the shared secret is ready, stores
 * it in the AccountAuthStore and sends it out to listeners. onSharedSecretReady first fetches the
 * context and stops if it is null. It then fetches and stores each piece of state, sends config
 * events for the matching app type, and sets up certificate pinning for apps that are not
 * first-party. After that it runs SSO when needed and sends one event per piece of state. An
 * exception from any fetch ends the call with the earlier pieces already stored.
 */
package unnamed;

import android.os.RemoteException;

import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360AppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360CertPinningInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Context;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceIdentityAttributes;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceNetworkState;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceSecurityInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360IPCEncryptionInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Policy;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360SelectiveWipeStatus;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360UserInfo;

import javax.crypto.BadPaddingException;

/**
 * This class allows context sync process.
 */
public abstract class ContextSyncHandler extends MaaSServiceConnection {

    public static final String TAG6 = "J9";

    @Override
    public void onSharedSecretReady(AccountAuthStore accountAuthStore,
            String accountId, IMaaSService service) throws RemoteException,
            BadPaddingException, AuthException2 {
        // Get and update the latest context from MS360
        MaaS360Context context = SsoManager.getContext(service, accountId);
        // A null context ends the sync before anything is stored or sent, so the store keeps its
        // earlier state.
        if (context == null) {
            FileLogger.logError(TAG6, "MaaS context is null");
            return;
        }
        accountAuthStore.setMaaS360Context(context);

        MaaS360SelectiveWipeStatus wipeStatus = SsoManager.getSelectiveWipeStatus(service, accountId);
        accountAuthStore.setSelectiveWipeStatus(wipeStatus);

        MaaS360DeviceSecurityInfo maaS360DeviceSecurityInfo = SsoManager.getDeviceSecurityInfo(service, accountId);
        accountAuthStore.setDeviceSecurityInfo(maaS360DeviceSecurityInfo);

        MaaS360Policy policy = SsoManager.getPolicy(service, accountId);
        accountAuthStore.setPolicy(policy);

        MaaS360UserInfo maaS360UserInfo = SsoManager.getUserInfo(service, accountId);
        accountAuthStore.setUserInfo(maaS360UserInfo);

        MaaS360DeviceIdentityAttributes maaS360DeviceIdentityAttributes =
                SsoManager.getDeviceIdentityAttributes(service, accountId);
        accountAuthStore.setDeviceIdentityAttributes(maaS360DeviceIdentityAttributes);

        MaaS360AppConfig appConfig = SsoManager.getAppConfig(service, accountId);
        accountAuthStore.setAppConfig(appConfig);

        // The changed flag is read here, before any event goes out, and is used later both to
        // update the store and to decide whether SSO runs.
        boolean hasContextChanged = SsoManager.isContextChanged(service, accountId);

        // This app's package name is compared with names that PackageUtil derives from the
        // service's package name, so only a matching app type gets its config event; for example,
        // when appID equals the derived docs name, DOCS_APP_CONFIG_UPDATE is dispatched.
        String appID = accountAuthStore.getContext().getPackageName();
        if (PackageUtil.getPimPackageName(context.getMaaS360PackageName()).equals(appID)) {
            SsoManager.dispatchEvent(
                    SsoManager.getPimAppConfig(service, accountId),
                    Event.PIM_APP_CONFIG_UPDATE);
        }
        if (PackageUtil.getDocsPackageName(context.getMaaS360PackageName()).equals(appID)) {
            SsoManager.dispatchEvent(
                    SsoManager.getDocsAppConfig(service, accountId),
                    Event.DOCS_APP_CONFIG_UPDATE);
        }
        if (PackageUtil.getBrowserPackageName(context.getMaaS360PackageName()).equals(appID)) {
            SsoManager.dispatchEvent(
                    SsoManager.getBrowserAppConfig(service, accountId),
                    Event.BROWSER_APP_CONFIG_UPDATE);
        }
        if (PackageUtil.isKioskPackage(context.getMaaS360PackageName(), appID)) {
            SsoManager.dispatchEvent(
                    SsoManager.getKioskAppConfig(service, accountId),
                    Event.KIOSK_APP_CONFIG_UPDATE);
        }
        // Stays null for first-party apps, so the pinning event near the end carries null for
        // them.
        MaaS360CertPinningInfo certPinningInfo = null;
        // First-party apps get their app context and support info; any other app instead reads the
        // pinning setting and turns CertPinningManager on or off to match.
        if (PackageUtil.isFirstPartyPackage(appID, context.getMaaS360PackageName())) {
            SsoManager.dispatchEvent(SsoManager.getFirstPartyAppContext(service, accountId), Event.FIRST_PARTY_APP_CONTEXT_CHANGE);
            SsoManager.dispatchEvent(SsoManager.getSupportInfo(service, accountId), Event.MAAS_SUPPORT_INFO_UPDATE);
        } else {
            certPinningInfo = SsoManager.getCertPinningInfo(service, accountId);

            //check for the cert pinning configuration
            if (certPinningInfo.isCertPinningEnabled()) {
                CertPinningManager.getInstance().enable(
                        AppContext.getContext());
            } else {
                CertPinningManager.getInstance().disable(AppContext.getContext());
            }
        }
        MaaS360DeviceNetworkState maaS360DeviceNetworkState = SsoManager.getDeviceNetworkState(service, accountId);
        accountAuthStore.setDeviceNetworkState(maaS360DeviceNetworkState);

        MaaS360IPCEncryptionInfo maaS360IPCEncryptionInfo = SsoManager.getIpcEncryptionInfo(service, accountId);
        accountAuthStore.setIpcEncryptionInfo(maaS360IPCEncryptionInfo);
        // The encryption info is applied right after it is stored, and before SDK init and SSO can
        // run.
        accountAuthStore.applyIpcEncryptionInfo(maaS360IPCEncryptionInfo);

        // SDK init handling runs only when the inherited getEvent returns INIT_SDK.
        if (getEvent() == Event.INIT_SDK) {
            accountAuthStore.onSdkInit();
        }

        accountAuthStore.setContextChanged(hasContextChanged, true);

        // The lock update goes out with a null payload before SSO may run.
        SsoManager.sendEvent(null, Event.CONTAINER_SSO_LOCK_UPDATE,
                true);
        // SSO runs only when the context changed and the SDK config has SSO enabled; if either is
        // false, only the events below follow.
        if (hasContextChanged && accountAuthStore.getSdkConfig().isSsoEnabled()) {

            SsoManager.performSso(
                    service,
                    accountId,
                    false,
                    false);

        }

        // Each fetched piece goes out as its own event only after the store already holds it.
        SsoManager.sendEvent(context, Event.CONTEXT_CHANGE, true);
        SsoManager.sendEvent(wipeStatus, Event.SELECTIVE_WIPE_STATUS_CHANGE,
                true);
        SsoManager.sendEvent(policy, Event.POLICY_CHANGE, true);
        SsoManager.sendEvent(maaS360DeviceSecurityInfo,
                Event.DEVICE_SECURITY_INFO_CHANGE, true);
        SsoManager.sendEvent(appConfig, Event.APP_CONFIG_UPDATE, true);
        SsoManager.sendEvent(maaS360UserInfo, Event.USER_INFO_CHANGE, true);
        SsoManager.sendEvent(maaS360DeviceIdentityAttributes,
                Event.DEVICE_IDENTITY_ATTRIBUTE_CHANGE, true);
        SsoManager.sendEvent(maaS360DeviceNetworkState,
                Event.DEVICE_NETWORK_STATE_UPDATE, true);
        SsoManager.dispatchEvent(certPinningInfo, Event.THIRD_PARTY_CERT_PINNING_INFO_CHANGE);
        // The container func level is copied into the container info only when it is non-zero and
        // below 885; for example, 500 is copied, while 0 or 900 leave the container info
        // unchanged.
        if (accountAuthStore.getContainerFuncLevel() != 0
                && accountAuthStore.getContainerFuncLevel() < 885) {
            accountAuthStore
                    .getContainerInfo()
                    .setFuncLevel(
                            accountAuthStore
                                    .getContainerFuncLevel());
        }
    }
}
