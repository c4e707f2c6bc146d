package unnamed;

/**
 * Turns the security flags that old accounts kept in their own row into a Policy row. Those flags
 * held only device rules (password, lock, encryption, wipe); the Policy columns this app reads all
 * take their defaults.
 */
public class SecurityPolicy {

    public static SyncOptions fromSecurityFlags(long securityFlags) {
        SyncOptions policy = new SyncOptions();
        policy.policyApplied = securityFlags != 0;
        return policy;
    }
}
