/*
 * Declares the application's checked exception, whose four constructors pass an optional message
 * and cause straight to Exception.
 */
package unnamed;

/**
 * Checked exception for the application
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 1L;

	public AppException() {
		super();
	}

	public AppException(String msg) {
		super(msg);
	}

	public AppException(Throwable cause) {
		super(cause);
	}

	public AppException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
