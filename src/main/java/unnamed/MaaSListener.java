/*
 * Declares the callbacks through which the agent's reports reach the app. Two of them report the
 * outcome of activation, and the others each carry one kind of later report: policy, deactivation,
 * wipe, lock state, identity, security, app config, device context and user details.
 */
package unnamed;

import com.zalrenex.maas360.android.ipc.model.v1.MaaS360AppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Context;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceIdentityAttributes;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceSecurityInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Policy;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360SelectiveWipeStatus;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360UserInfo;

/**
 * Receives what the agent reports to this app: the activation outcome and every later change.
 */
public interface MaaSListener {

    void onActivationSuccess();

    /**
     * The status gives the kind of failure and reason gives its text.
     */
    void onActivationFailure(ActivationStatus status, String reason);

    void onPolicyChanged(MaaS360Policy policy);

    void onDeactivated(DeactivationReason reason);

    void onSelectiveWipe(SelectiveWipeReason reason);

    void onOldMaasVersion(int version);

    /**
     * Receives the full wipe status object, whereas onSelectiveWipe receives only a reason.
     */
    void onSelectiveWipeStatus(MaaS360SelectiveWipeStatus maaS360SelectiveWipeStatus);

    void onMaaSInfoUpdated(MaaSInfo info);

    void onContainerLockChange(boolean lockState);

    void onIdentityAttributes(MaaS360DeviceIdentityAttributes maaS360DeviceIdentityAttributes);

    void onDeviceSecurityInformation(MaaS360DeviceSecurityInfo maaS360DeviceSecurityInfo);

    void onAppConfigUpdated(MaaS360AppConfig maaS360AppConfig);

    void onDeviceContextUpdated(MaaS360Context maaS360Context);

    void onUserDetailsUpdated(MaaS360UserInfo maaS360UserInfo);
}
