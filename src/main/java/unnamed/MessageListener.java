package unnamed;

/**
 * A Deferred that also receives Message3 events through onMessage.
 */
public interface MessageListener extends Deferred {
    void onMessage(Message3 producerMessageEvent);
}
