package unnamed;

import android.net.Uri;

import java.util.Map;
import java.util.Set;

/**
 * The agent's mobile threat store: the URL reputation requests and the security events this app
 * keeps in the agent's mtdprovider, and the listeners told when either changes there.
 */
public interface MtdStore {

    void addListener(ReputationListener reputationListener);

    void removeListener(ReputationListener reputationListener);

    /**
     * Starts watching the reputation and security event tables for the agent's changes.
     */
    void registerObservers();

    void unregisterObservers();

    /**
     * Reports the security event to the agent; returns the row the agent keeps it under.
     */
    Uri getUri(SecurityEventBuilder securityEventBuilder);

    /**
     * Asks the agent for the reputation of each URL (key), tagged with its request tag (value).
     */
    void insertUrls(Map<String, String> map);

    /**
     * The agent's verdict on the URL ("safe" ...), or null while there is none.
     */
    String getReputation(String url);

    /**
     * The URLs the agent has rated.
     */
    Set<String> getCompletedUrls();
}
