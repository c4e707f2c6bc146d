package unnamed;

import javax.xml.stream.events.XMLEvent;

/**
 * Interface for identified values.
 */
public interface IdentifiedValue extends XMLEvent {
    /**
     * Returns the identifier.
     */
    String getIdentifier();
}
