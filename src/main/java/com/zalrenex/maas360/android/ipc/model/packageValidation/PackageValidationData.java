package com.zalrenex.maas360.android.ipc.model.packageValidation;

/**
 * The agent's verdict on this app's package.
 */
public class PackageValidationData {

    /**
     * Sent to the blocking screen as its ordinal, like ActivationStatus.
     */
    public enum PackageAuthStatus {
        UPGRADE_MAAS_APP
    }
}
