/*
 * Stands in for the agent SDK's client state (see SdkClient): the app's activation request, the listener and callback
 * it gave, and what the agent answered.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zalrenex.maas360.android.control.AgentSettings;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceSecurityInfo;

public class AccountAuthStore {

    public static volatile AccountAuthStore instance;

    public final Context context;
    public final String developerKey;
    public final String appId;
    public final MaaSListener listener;
    public final ActivationCallback callback;
    public volatile MaaSListener firstPartyListener;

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
     * Sends the request to the agent, which answers on the main thread as a bound service would.
     */
    public void dispatch(InitSdkEvent event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                answer();
            }
        });
    }

    /**
     * The agent's answer, from its settings: activated, or the configured failure.
     */
    public final void answer() {
        ActivationStatus status = ActivationStatus.valueOf(AgentSettings.get("activation"));
        if (status == ActivationStatus.AUTHENTICATION_SUCCESSFUL) {
            AgentAppInfo.setAgentInfo(new AgentAppInfo(AgentSettings.get("package"),
                    Integer.parseInt(AgentSettings.get("version")),
                    new MaaS360DeviceSecurityInfo(Boolean.parseBoolean(AgentSettings.get("rooted")))));
            SdkActivationRetrier.getInstance().activateSdk(this);
        } else {
            AgentAppInfo.setAgentInfo(null);
            SdkActivationRetrier.getInstance().handleActivationFailure(this, status, status.name());
        }
    }

    public String getAgentPackageName() {
        return AgentSettings.get("package");
    }

    public String getPackageName() {
        return AgentSettings.get("package");
    }

    public void setFirstPartyListener(MaaSListener listener) {
        firstPartyListener = listener;
    }
}
