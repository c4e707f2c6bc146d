package unnamed;

/**
 * Why the agent stopped managing this app.
 */
public enum DeactivationReason {
    MAAS_UNINSTALLED,
    REMOVED_MDM_CONTROL,
    CONTAINER_BLOCKED,
    SHARED_DEVICE_SIGNED_OUT
}
