/*
 * A plain serializable holder of the policy, with public mutable fields and a getter that returns
 * each field as it is. The collections start empty, and their getters return the live objects, so
 * a caller who edits one changes this policy.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The agent's policy as it concerns this app: the rooted-device restriction, where files may be
 * imported from and shared to, printing, the secure viewer and editor, and screen masking. A new
 * policy restricts nothing.
 */
public class MaaS360Policy implements Serializable {

    /**
     * The restriction flags start false, so nothing is restricted by default.
     */
    public boolean restrictRootedDevice;
    public boolean restrictImport;
    public boolean restrictImportFromCamera;
    public boolean restrictImportFromGallery;
    public boolean allowImportFromApps;
    /**
     * Starts as an empty list, so it is never null unless reassigned.
     */
    public List<String> workplaceApps = new ArrayList<String>();
    public Set<String> fileImportAllowedApps = new HashSet<String>();
    /**
     * Starts false, so attachments may be shared by default.
     */
    public boolean mailAttachmentSharingDisabled;
    public Set<String> whitelistedDocTypes = new HashSet<String>();
    public Set<String> whiteListedApps = new HashSet<String>();
    public boolean secureViewerEnabled;
    public boolean secureEditorEnabled;
    /**
     * These three start true, unlike the restriction flags, so save-as, printing and sharing are
     * allowed until the policy turns them off.
     */
    public boolean saveAsAllowed = true;
    public boolean maskingEnabled;
    public boolean printAllowed = true;
    public boolean shareFileAllowed = true;

    public boolean shouldRestrictRootedDevice() {
        return restrictRootedDevice;
    }

    public boolean isRestrictImport() {
        return restrictImport;
    }

    public boolean isRestrictImportFromCamera() {
        return restrictImportFromCamera;
    }

    public boolean isRestrictImportFromGallery() {
        return restrictImportFromGallery;
    }

    public boolean isAllowImportFromApps() {
        return allowImportFromApps;
    }

    public List<String> getWorkplaceApps() {
        // The live list, not a copy: a caller's edits change the policy.
        return workplaceApps;
    }

    public Set<String> getFileImportAllowedApps() {
        return fileImportAllowedApps;
    }

    public boolean isMailAttachmentSharingDisabled() {
        return mailAttachmentSharingDisabled;
    }

    public Set<String> getWhitelistedDocTypes() {
        return whitelistedDocTypes;
    }

    public Set<String> getWhiteListedApps() {
        return whiteListedApps;
    }

    public boolean isSecureViewerEnabled() {
        return secureViewerEnabled;
    }

    public boolean isSecureEditorEnabled() {
        return secureEditorEnabled;
    }

    public boolean isSaveAsAllowed() {
        return saveAsAllowed;
    }

    public boolean isMaskingEnabled() {
        return maskingEnabled;
    }

    public boolean isPrintAllowed() {
        return printAllowed;
    }

    public boolean isShareFileAllowed() {
        return shareFileAllowed;
    }
}
