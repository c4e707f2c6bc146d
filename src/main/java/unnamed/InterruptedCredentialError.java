package unnamed;

/**
 * Credential creation error of type TYPE_INTERRUPTED.
 */
public final class InterruptedCredentialError extends CredentialError {
	public final static Companion companion = new Companion((ConstructorMarker) null);

	public InterruptedCredentialError(CharSequence message) {
		super("android.credentials.CreateCredentialException.TYPE_INTERRUPTED", message);
	}

	public static final class Companion {
		public Companion(ConstructorMarker $constructor_marker) {
			this();
		}

		public Companion() {
		}
	}
}
