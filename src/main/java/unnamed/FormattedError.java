package unnamed;

import java.io.Serializable;

/**
 * A message-based error container, using a format string and arguments.
 */
public interface FormattedError extends Serializable {


    /**
     * Get the error message format string.
     *
     * @return the format
     *
     */
    String getFormat();

    /**
     * Get the parameters required by the format string.
     *
     * @return the parameters
     */
    Object[] getParameters();

    /**
     * Get the cause of this error.
     *
     * @return the cause
     */
    Throwable getCause();

    /**
     * Get the message formatted into a string.
     *
     * @return the formatted message
     */
    String getMessage();
}
