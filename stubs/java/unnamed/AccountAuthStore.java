/*
 * Stands in for the agent SDK's client state (see SdkClient): the app's activation request, the listener and callback
 * it gave, and what the agent answered.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zalrenex.maas360.android.control.AgentService;
import com.zalrenex.maas360.android.control.AgentSettings;
import com.zalrenex.maas360.android.control.EmailProvisioner;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360AppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Context;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceIdentityAttributes;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceNetworkState;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceSecurityInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360IPCEncryptionInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360PIMAppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Policy;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360SelectiveWipeStatus;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360UserInfo;

public class AccountAuthStore {

    public static volatile AccountAuthStore instance;

    public final Context context;
    public final String developerKey;
    public final String appId;
    public final MaaSListener listener;
    public final ActivationCallback callback;
    public volatile MaaSListener firstPartyListener;
    public volatile MaaS360Context maaS360Context;
    /**
     * When the agent last renewed the app's single sign-on session.
     */
    public volatile long lastRefresh;
    /**
     * The agent's configuration of this app: phishing checks and reports as its settings name them
     * ("phishing.<key>"), the default handling of untrusted certificates.
     */
    public final MaaS360PIMAppConfig pimAppConfig = new MaaS360PIMAppConfig();

    public AccountAuthStore(Context context, String developerKey, String appId, MaaSListener listener,
            ActivationCallback callback) {
        this.context = context.getApplicationContext();
        this.developerKey = developerKey;
        this.appId = appId;
        this.listener = listener;
        this.callback = callback;
    }

    /**
     * @param beforeActivation whether the store is wanted before the agent activated the app
     */
    public static AccountAuthStore getInstance(boolean beforeActivation) throws MaaS360SDKNotActivatedException {
        AccountAuthStore store = instance;
        if (store == null || (!beforeActivation && !AgentAppInfo.isSdkActivated())) {
            throw new MaaS360SDKNotActivatedException();
        }
        return store;
    }

    public Context getContext() {
        return context;
    }

    /**
     * What SdkActivationRetrier tells the outcome of an attempt.
     */
    public AccountAuthStore getActivationListener() {
        return this;
    }

    public void onActivated() {
        callback.onActivated();
        listener.onActivationSuccess();
    }

    public void onActivationFailed(ActivationStatus status, String reason) {
        callback.onActivationFailed(status, reason);
        listener.onActivationFailure(status, reason);
    }

    /**
     * Sends the request to the agent, which answers on the main thread as a bound service would,
     * after the time its settings give the round trip to the agent.
     */
    public void dispatch(InitSdkEvent event) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                answer();
            }
        }, Long.parseLong(AgentSettings.get("answerMillis")));
    }

    /**
     * The agent's answer, from its settings: activated, or the configured failure.
     */
    public final void answer() {
        ActivationStatus status = ActivationStatus.valueOf(AgentSettings.get("activation"));
        if (status == ActivationStatus.AUTHENTICATION_SUCCESSFUL) {
            maaS360Context = new MaaS360Context(AgentSettings.get("email"), AgentSettings.get("user"),
                    AgentSettings.get("domain"), AgentSettings.get("email"), AgentSettings.get("deviceId"),
                    AgentSettings.get("package"));
            loadPimAppConfig();
            MaaS360Policy policy = new MaaS360Policy();
            policy.restrictRootedDevice = Boolean.parseBoolean(AgentSettings.get("restrictRootedDevice"));
            AgentAppInfo.setAgentInfo(new AgentAppInfo(AgentSettings.get("package"),
                    Integer.parseInt(AgentSettings.get("version")),
                    new MaaS360DeviceSecurityInfo(Boolean.parseBoolean(AgentSettings.get("rooted")),
                            Integer.parseInt(AgentSettings.get("logLevel"))), policy));
            // The agent's device security info carries its log level, at which the SDK logs to its files.
            LogFileUtils2.handleLogLevelUpdate(AgentAppInfo.getSecurityInfo());
            SdkActivationRetrier.getInstance().activateSdk(this);
            listener.onPolicyChanged(policy);
        } else {
            AgentAppInfo.setAgentInfo(null);
            SdkActivationRetrier.getInstance().handleActivationFailure(this, status, status.name());
        }
    }

    public final void loadPimAppConfig() {
        pimAppConfig.emailPhishingEnabled = Boolean.parseBoolean(AgentSettings.get("phishing.enabled"));
        pimAppConfig.emailPhishingShouldNotifyUser = Boolean.parseBoolean(AgentSettings.get("phishing.notifyUser"));
        pimAppConfig.emailPhishingShouldNotifyAdmin = Boolean.parseBoolean(AgentSettings.get("phishing.notifyAdmin"));
        String admins = AgentSettings.get("phishing.adminEmails");
        pimAppConfig.emailPhishingAdminEmails = admins == null || admins.isEmpty() ? null : admins.split(",");
        pimAppConfig.emailPhishingPolicyId = AgentSettings.get("phishing.policyId");
        pimAppConfig.emailPhishingPolicyVersion = AgentSettings.get("phishing.policyVersion");
        pimAppConfig.emailPhishingIndicatorLabel = AgentSettings.get("phishing.indicatorLabel");
        pimAppConfig.emailPhishingCoaLabel = AgentSettings.get("phishing.coaLabel");
        pimAppConfig.untrustedCertHandlingConfig = UntrustedCertPolicy.valueOf(AgentSettings.get("untrustedCertHandling"));
        pimAppConfig.validateEmailServerCertificate = Boolean.parseBoolean(AgentSettings.get("validateServerCertificate"));
    }

    public String getAgentPackageName() {
        return AgentSettings.get("package");
    }

    public String getPackageName() {
        return AgentSettings.get("package");
    }

    /**
     * The app registers its first-party listener once it is initialized; the agent then provisions the mail
     * account it manages (EmailProvisioner).
     */
    public void setFirstPartyListener(MaaSListener listener) {
        firstPartyListener = listener;
        EmailProvisioner.provision(context);
    }

    public MaaS360Context getMaaS360Context() {
        return maaS360Context;
    }

    public void setMaaS360Context(MaaS360Context context) {
        maaS360Context = context;
    }

    public MaaS360PIMAppConfig getPimAppConfig() {
        return pimAppConfig;
    }

    public boolean isSdkActivated() {
        return AgentAppInfo.isSdkActivated();
    }

    /**
     * The key and salt of the agent's IPC encryption, from which both sides derive the key of the command
     * bundles (SecretStore.deriveKey).
     */
    public String getKey() {
        return ipcKey != null ? ipcKey : AgentSettings.get("ipcKey");
    }

    public String getSalt() {
        return ipcSalt != null ? ipcSalt : AgentSettings.get("ipcSalt");
    }

    /**
     * The SDK configuration the app registered, the SDK's default until it registers one.
     */
    public DefaultSdkConfig getSdkConfig() {
        DefaultSdkConfig config = SdkRegistry.getInstance().getConfig();
        return config != null ? config : DefaultSdkConfig.getInstance();
    }

    /**
     * A single sign-on renewal is due once the renewal interval of the agent's settings has passed.
     */
    public boolean isRefreshDue(long now) {
        return now - lastRefresh >= Long.parseLong(AgentSettings.get("ssoRefreshMillis"));
    }

    /**
     * Has the agent renew the single sign-on session; the stand-in agent renews it at once.
     */
    public void refresh(boolean force, boolean userActivity) {
        lastRefresh = System.currentTimeMillis();
    }

    /**
     * Checks the single sign-on session with the agent, over its service, when forced or due; the agent renews it.
     */
    public void checkSso(boolean force, boolean userActivity) {
        if (force || isRefreshDue(System.currentTimeMillis())) {
            connect(new CheckSsoEvent(force, userActivity));
        }
    }

    /**
     * Whether the agent keeps the app behind its container lock, and whether the container is locked now.
     */
    public boolean isContainerLockEnabled() {
        return Boolean.parseBoolean(AgentSettings.get("containerLock"));
    }

    public boolean isContainerLocked() {
        return Boolean.parseBoolean(AgentSettings.get("containerLocked"));
    }

    /*
     * What the app's service connections to the agent (MaaSServiceConnection and its kinds) keep: the agent's IPC
     * version and state, and the values a context sync fetched (ContextSyncHandler).
     */

    /**
     * The first agent IPC version that answers activate (the agent's 5.10).
     */
    public static final int MIN_MAAS_IPC_VERSION = 510;

    /**
     * The SDK's function level, as it names itself to the agent in activate.
     */
    public static final int SDK_FUNC_LEVEL = 885;

    public volatile int maaSIpcVersion;
    public volatile boolean maaSNotOperational;
    public volatile boolean contextChanged;
    public volatile String ipcKey;
    public volatile String ipcSalt;
    public volatile MaaS360SelectiveWipeStatus selectiveWipeStatus;
    public volatile MaaS360DeviceSecurityInfo deviceSecurityInfo;
    public volatile MaaS360Policy policy;
    public volatile MaaS360UserInfo userInfo;
    public volatile MaaS360DeviceIdentityAttributes deviceIdentityAttributes;
    public volatile MaaS360AppConfig appConfig;
    public volatile MaaS360DeviceNetworkState deviceNetworkState;
    public volatile MaaS360IPCEncryptionInfo ipcEncryptionInfo;
    public final ContainerInfo containerInfo = new ContainerInfo();
    public final AgentService agentService = new AgentService(this);

    public static class ContainerInfo {
        public volatile int funcLevel = SDK_FUNC_LEVEL;

        public void setFuncLevel(int funcLevel) {
            this.funcLevel = funcLevel;
        }
    }

    public static boolean isAuthenticated() {
        return AgentAppInfo.isSdkActivated();
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return developerKey;
    }

    /**
     * Binds the agent's service (its stand-in, in-process), which the connection gets on the main thread as from a
     * bound service; the connection authenticates with it.
     */
    public void connect(final MaaSServiceConnection connection) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connection.onServiceConnected(new ComponentName(getAgentPackageName(), AgentService.class.getName()),
                        agentService);
            }
        });
    }

    public void onAuthenticationFailed(String packageName, ActivationStatus status, String reason) {
        AgentAppInfo.setAgentInfo(null);
        SdkActivationRetrier.getInstance().handleActivationFailure(this, status, reason);
    }

    public void onMaaSNotOperational(String packageName, int status) {
        onAuthenticationFailed(packageName, ActivationStatus.values()[status], ActivationStatus.values()[status].name());
    }

    public void setMaaSIpcVersion(int version) {
        maaSIpcVersion = version;
    }

    public int getMinMaaSIpcVersion() {
        return MIN_MAAS_IPC_VERSION;
    }

    public void setMaaSNotOperational(boolean notOperational) {
        maaSNotOperational = notOperational;
    }

    public void setSelectiveWipeStatus(MaaS360SelectiveWipeStatus status) {
        selectiveWipeStatus = status;
    }

    public void setDeviceSecurityInfo(MaaS360DeviceSecurityInfo info) {
        deviceSecurityInfo = info;
    }

    public void setPolicy(MaaS360Policy policy) {
        this.policy = policy;
    }

    public void setUserInfo(MaaS360UserInfo info) {
        userInfo = info;
    }

    public void setDeviceIdentityAttributes(MaaS360DeviceIdentityAttributes attributes) {
        deviceIdentityAttributes = attributes;
    }

    public void setAppConfig(MaaS360AppConfig config) {
        appConfig = config;
    }

    public void setDeviceNetworkState(MaaS360DeviceNetworkState state) {
        deviceNetworkState = state;
    }

    public void setIpcEncryptionInfo(MaaS360IPCEncryptionInfo info) {
        ipcEncryptionInfo = info;
    }

    /**
     * The agent's IPC key and salt take the place of those of its settings.
     */
    public void applyIpcEncryptionInfo(MaaS360IPCEncryptionInfo info) {
        if (info != null) {
            ipcKey = info.getKey();
            ipcSalt = info.getSalt();
        }
    }

    public void setContextChanged(boolean changed, boolean notify) {
        contextChanged = changed;
    }

    /**
     * The SDK's start over the agent's service ended: the agent's synced values activate the app as its answer does.
     */
    public void onSdkInit() {
        AgentAppInfo.setAgentInfo(new AgentAppInfo(maaS360Context.getMaaS360PackageName(), maaSIpcVersion,
                deviceSecurityInfo, policy));
        SdkActivationRetrier.getInstance().activateSdk(this);
    }

    /**
     * The agent's function level is its IPC version.
     */
    public int getContainerFuncLevel() {
        return maaSIpcVersion;
    }

    public ContainerInfo getContainerInfo() {
        return containerInfo;
    }
}
