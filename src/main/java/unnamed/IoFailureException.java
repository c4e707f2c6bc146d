package unnamed;

import java.io.IOException;

/**
 * Thrown when something I/O related goes wrong.
 */
public final class IoFailureException extends IOException {

    //region Settings
    //-------------------------------------------------------------------------------------------

    /**
     * Serial version UID (because this class is serializable).
     */
    private static final long serialVersionUID = 1L;

    //-------------------------------------------------------------------------------------------
    //endregion


    //region Constructor
    //-------------------------------------------------------------------------------------------

    /**
     * Constructor.
     *
     * @param message   Message string.
     */
    public IoFailureException(String message) {

        super(message);
    }

    //-------------------------------------------------------------------------------------------
    //endregion
}
