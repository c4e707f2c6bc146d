/*
 * Credential-creation exception whose error type is fixed to the interrupted type string, so
 * callers supply only the message.
 */
package unnamed;

import androidx.credentials.exceptions.CreateCredentialException;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Credential creation error of type TYPE_INTERRUPTED.
 */
public final class InterruptedCredentialError extends CreateCredentialException {
	/**
	 * Built with a null marker, which the marker constructor ignores by delegating to the
	 * no-argument one.
	 */
	public final static Companion companion = new Companion((DefaultConstructorMarker) null);

	public InterruptedCredentialError(CharSequence message) {
		super("android.credentials.CreateCredentialException.TYPE_INTERRUPTED", message);
	}

	public static final class Companion {
		public Companion(DefaultConstructorMarker $constructor_marker) {
			this();
		}

		public Companion() {
		}
	}
}
