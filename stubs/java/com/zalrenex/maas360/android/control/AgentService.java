/*
 * Stands in for the managing agent's bound service (IMaaSService; the agent app can't be had), in-process: handed to
 * the app's service connections by AccountAuthStore.connect. It authenticates the app as its settings say
 * (stubs/agent.properties: activation, version), agrees the shared secret with it as the SDK does, answers the values
 * it holds encrypted with that secret, and renews the app's single sign-on session. It has no gateway and no screens
 * of its own: the requests for them are logged.
 */
package com.zalrenex.maas360.android.control;

import android.os.Binder;
import android.os.IBinder;
import android.util.Base64;

import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Context;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceSecurityInfo;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import security.Keys;
import unnamed.AccountAuthStore;
import unnamed.ActivationStatus;
import unnamed.CryptoUtil;
import unnamed.FileLogger;
import unnamed.IMaaSService;

public final class AgentService extends Binder implements IMaaSService {

    public static final String TAG = "AgentService";

    /**
     * The secret agreed with each app, by package; the agent keeps it while the app keeps its half.
     */
    public static final Map<String, String> secrets = new ConcurrentHashMap<String, String>();

    public final AccountAuthStore store;

    public AgentService(AccountAuthStore store) {
        this.store = store;
        attachInterface(this, IMaaSService.class.getName());
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    public String packageName() {
        return store.getContext().getPackageName();
    }

    @Override
    public String[] activate(String appId, String appSecret, int sdkVersion) {
        byte[] key = Keys.getKey();
        ActivationStatus status = ActivationStatus.valueOf(AgentSettings.get("activation"));
        String version = "{\"IPC_LIB_VERSION\":" + AgentSettings.get("version") + "}";
        return new String[] {
                CryptoUtil.encrypt(key, String.valueOf(status.ordinal()).getBytes(StandardCharsets.UTF_8)),
                CryptoUtil.encrypt(key, status.name().getBytes(StandardCharsets.UTF_8)),
                CryptoUtil.encrypt(key, version.getBytes(StandardCharsets.UTF_8))};
    }

    /**
     * The secret is the SDK's key, the agent's half and the app's half, as the app puts it together.
     */
    @Override
    public byte[] exchangeKey(byte[] clientKey) {
        String agentKey = CryptoUtil.generateKey();
        String appKey = new String(Base64.decode(clientKey, Base64.DEFAULT), StandardCharsets.UTF_8);
        secrets.put(packageName(), new String(Keys.getKey(), StandardCharsets.UTF_8) + agentKey + appKey);
        return Base64.encode(agentKey.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
    }

    /**
     * The agent's context and device security state, from its settings; it holds no other values.
     */
    @Override
    public String getInfo(String item) {
        Serializable value = null;
        if (Event.CONTEXT_CHANGE.name().equals(item)) {
            value = new MaaS360Context(AgentSettings.get("email"), AgentSettings.get("user"),
                    AgentSettings.get("domain"), AgentSettings.get("email"), AgentSettings.get("deviceId"),
                    AgentSettings.get("package"));
        } else if (Event.DEVICE_SECURITY_INFO_CHANGE.name().equals(item)) {
            value = new MaaS360DeviceSecurityInfo(Boolean.parseBoolean(AgentSettings.get("rooted")),
                    Integer.parseInt(AgentSettings.get("logLevel")));
        }
        return value == null ? null : CryptoUtil.encrypt(secrets.get(packageName()), value);
    }

    /**
     * The app has not taken the agent's context yet.
     */
    @Override
    public boolean isContextChanged() {
        return store.getMaaS360Context() == null;
    }

    @Override
    public void performSso(boolean fromUser, boolean silent) {
        store.refresh(fromUser, silent);
    }

    @Override
    public void sendEvent(String event, String payload) {
        FileLogger.logInfo(TAG, "Event from the app: ", event);
    }

    @Override
    public void sendRequest(String callerInfo, String request) {
        FileLogger.logInfo(TAG, "No gateway: request of ", callerInfo, " not served");
    }

    @Override
    public void promptUser(String site, int promptType) {
        FileLogger.logInfo(TAG, "No gateway: no prompt for ", site);
    }

    @Override
    public void deliverSharedSecret(String gatewayGuid) {
        FileLogger.logInfo(TAG, "No gateway: gateway status not served");
    }

    @Override
    public void send(String request) {
        FileLogger.logInfo(TAG, "No website credentials to prompt for");
    }
}
