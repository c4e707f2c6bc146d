package unnamed;

/**
 * Represents a mail exception.
 * It wraps lower level exceptions in a runtime exception.
 * 
 */
public class MailException extends RuntimeException {
	/**
	 * The serial version UID.
	 */
	static final long serialVersionUID = -4086729973971783390L;

	/**
	 * The constructor with user specified message.
	 * @param message The exception message.
	 */
	public MailException(final String message) {
		super(message);
	}

	/**
	 * The constructor with user specified message.
	 * @param message The exception message.
	 * @param cause The cause of the exception.
	 */
	public MailException(final String message, final Throwable cause) {
		// Keeping the cause lets stack traces show the wrapped lower-level failure.
		super(message, cause);
	}

	/**
	 * The constructor with a cause.
	 * @param cause The cause of the exception.
	 */
	public MailException(final Throwable cause) {
		// The message becomes cause.toString(), or null when cause is null.
		super(cause);
	}
}
