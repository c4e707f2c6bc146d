/*
 * Marker interface joining EventHandler and java.util.EventListener, with no members of its own.
 */
package unnamed;

import java.util.EventListener;

public interface DualEventHandler extends EventHandler, EventListener {
}
