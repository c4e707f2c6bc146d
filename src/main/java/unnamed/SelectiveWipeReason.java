package unnamed;

/**
 * Why the agent ordered a selective wipe of the app's data.
 */
public enum SelectiveWipeReason {
    ADMIN_INITIATED,
    POLICY_VIOLATION
}
