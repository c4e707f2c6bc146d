package unnamed;

import java.io.Serializable;

/**
 * Abstract serializable object.
 *
 */
public abstract class AbstractSerializable implements Serializable {

    /**
     * Generated serial UID.
     */
    private static final long serialVersionUID = -5822459626751992278L;

}
