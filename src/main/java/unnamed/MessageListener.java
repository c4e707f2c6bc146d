package unnamed;

import java.util.EventListener;

/**
 * An EventListener that receives Message3 events through onMessage.
 */
public interface MessageListener extends EventListener {
    void onMessage(Message3 producerMessageEvent);
}
