package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Context;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceSecurityInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Policy;

import java.util.List;
import java.util.Set;

/**
 * The agent this app is activated with, as the SDK reported it on activation.
 */
public class AgentAppInfo {

    /**
     * Null until an activation succeeds.
     */
    public static volatile AgentAppInfo current;

    public final String maaS360PackageName;
    public final int version;

    /**
     * The device's security state as the agent reported it with the activation.
     */
    public final MaaS360DeviceSecurityInfo securityInfo;

    /**
     * The agent's policy for this app as it stood at activation; the agent's later changes replace it.
     */
    public volatile MaaS360Policy policy;

    public AgentAppInfo(String maaS360PackageName, int version, MaaS360DeviceSecurityInfo securityInfo,
            MaaS360Policy policy) {
        this.maaS360PackageName = maaS360PackageName;
        this.version = version;
        this.securityInfo = securityInfo;
        this.policy = policy;
    }

    public static void setAgentInfo(AgentAppInfo info) {
        current = info;
    }

    public static boolean isSdkActivated() {
        return current != null;
    }

    public static boolean isActivated() {
        return isSdkActivated();
    }

    public static AgentAppInfo getAgentInfo() throws MaaS360SDKNotActivatedException {
        AgentAppInfo info = current;
        if (info == null) {
            throw new MaaS360SDKNotActivatedException();
        }
        return info;
    }

    public static int getAgentVersion() throws MaaS360SDKNotActivatedException {
        return getAgentInfo().version;
    }

    /**
     * The device as the agent knows it (its CSN among others).
     */
    public static MaaS360Context getDeviceInfo() throws MaaS360SDKNotActivatedException {
        return AccountAuthStore.getInstance(false).getMaaS360Context();
    }

    public String getMaaS360PackageName() {
        return maaS360PackageName;
    }

    public boolean isDeviceRooted() {
        return securityInfo != null && securityInfo.isDeviceRooted();
    }

    public static MaaS360Policy getPolicy() throws MaaS360SDKNotActivatedException {
        return getAgentInfo().policy;
    }

    /**
     * The agent's policy, or null while the SDK isn't activated.
     */
    public static MaaS360Policy getSecurityPolicy() {
        AgentAppInfo info = current;
        return info == null ? null : info.policy;
    }

    public static MaaS360Policy getDocumentPolicy() {
        return getSecurityPolicy();
    }

    /**
     * The device's security state, or null while the SDK isn't activated.
     */
    public static MaaS360DeviceSecurityInfo getSecurityInfo() {
        AgentAppInfo info = current;
        return info == null ? null : info.securityInfo;
    }

    public static boolean isMaskingEnabled() {
        MaaS360Policy policy = getSecurityPolicy();
        return policy != null && policy.isMaskingEnabled();
    }

    public boolean isRestrictImport() {
        return policy.isRestrictImport();
    }

    public boolean isRestrictImportFromCamera() {
        return policy.isRestrictImportFromCamera();
    }

    public boolean isRestrictImportFromGallery() {
        return policy.isRestrictImportFromGallery();
    }

    public boolean isAllowImportFromApps() {
        return policy.isAllowImportFromApps();
    }

    public List<String> getWorkplaceApps() {
        return policy.getWorkplaceApps();
    }

    public Set<String> getFileImportAllowedApps() {
        return policy.getFileImportAllowedApps();
    }

    public boolean isMailAttachmentSharingDisabled() {
        return policy.isMailAttachmentSharingDisabled();
    }

    /**
     * Hands the document to the agent's doc store, which keeps the files the agent manages.
     */
    public static void saveToDocStore(Activity activity, Uri document) throws MaaS360SDKNotActivatedException {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(PackageUtil.getDocStorePackage(getAgentInfo().getMaaS360PackageName()));
        intent.setType(activity.getIntent().getType());
        intent.putExtra(Intent.EXTRA_STREAM, document);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    /**
     * Opens the document in the agent's secure editor.
     */
    public static void editDocument(Activity activity, Uri document) throws MaaS360SDKNotActivatedException {
        Intent intent = new Intent("com.zalrenex.maas360.android.secureeditor.SECURE_EDIT");
        intent.setPackage(PackageUtil.getSecureEditorPackage(getAgentInfo().getMaaS360PackageName()));
        intent.setDataAndType(document, activity.getIntent().getType());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
