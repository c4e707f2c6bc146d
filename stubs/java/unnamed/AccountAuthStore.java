/*
 * Stands in for the agent SDK's client state (see SdkClient): the app's activation request, the listener and callback
 * it gave, and what the agent answered.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zalrenex.maas360.android.control.AgentSettings;
import com.zalrenex.maas360.android.control.EmailProvisioner;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Context;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceSecurityInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360PIMAppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Policy;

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
        return AgentSettings.get("ipcKey");
    }

    public String getSalt() {
        return AgentSettings.get("ipcSalt");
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
     * Checks the single sign-on session with the agent, which renews it when forced or due.
     */
    public void checkSso(boolean force, boolean userActivity) {
        if (force || isRefreshDue(System.currentTimeMillis())) {
            refresh(force, userActivity);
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
}
