package unnamed;

/**
 * Told when the agent changes the reputation or the security event table of its mtdprovider.
 */
public interface ReputationListener {

    void onReputationChanged();

    void onSecurityEventsChanged();
}
