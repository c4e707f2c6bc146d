package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.os.Bundle;

/**
 * A password credential: the user's id and password.
 */
public final class PasswordCredential2 extends Credential {
    public static final Companion Companion = new Companion(null);

    public final String id;
    public final String password;

    public PasswordCredential2(String id, String password, Bundle data) {
        super("android.credentials.TYPE_PASSWORD_CREDENTIAL", data);
        this.id = id;
        this.password = password;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }

        /**
         * Reads the id and password from the bundle; a bundle missing either is not a password
         * credential.
         */
        public final PasswordCredential2 fromBundle(Bundle data) throws CredentialParseException {
            String id = data.getString("androidx.credentials.BUNDLE_KEY_ID");
            String password = data.getString("androidx.credentials.BUNDLE_KEY_PASSWORD");
            if (id == null || password == null) {
                throw new CredentialParseException();
            }
            return new PasswordCredential2(id, password, data);
        }
    }
}
