package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.os.Bundle;

/**
 * A public key credential: the authenticator's response as JSON.
 */
public final class PublicKeyCredential2 extends Credential {
    public static final Companion Companion = new Companion(null);

    public final String authenticationResponseJson;

    public PublicKeyCredential2(String authenticationResponseJson, Bundle data) {
        super("androidx.credentials.TYPE_PUBLIC_KEY_CREDENTIAL", data);
        this.authenticationResponseJson = authenticationResponseJson;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }

        /**
         * Reads the response JSON from the bundle; a bundle without it is not a public key
         * credential.
         */
        public final PublicKeyCredential2 fromBundle(Bundle data) throws CredentialParseException {
            String responseJson = data.getString("androidx.credentials.BUNDLE_KEY_AUTHENTICATION_RESPONSE_JSON");
            if (responseJson == null) {
                throw new CredentialParseException();
            }
            return new PublicKeyCredential2(responseJson, data);
        }
    }
}
