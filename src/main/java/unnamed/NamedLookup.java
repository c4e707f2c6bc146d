package unnamed;

import java.io.Serializable;

/**
 * A look up of named properties on an object.
 */
public interface NamedLookup extends Serializable {
    /**
     * Looks up the associated named property.
     *
     * @param key the name of the property
     * @return the property associated with the key
     */
    NamedAttribute lookup(String key);
}
