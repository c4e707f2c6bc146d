/*
 * Closeable channel that registers message listeners and exposes a dispatcher.
 */
package unnamed;

import java.io.Closeable;
import java.util.EventListener;

public interface MessageChannel extends Closeable, EventListener {

    void addListener(MessageListener listener);

    Dispatcher getDispatcher();

}
