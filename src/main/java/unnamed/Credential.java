package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.os.Bundle;

/**
 * Base class for a credential: a type and the bundle holding its data.
 */
public abstract class Credential {
    public static final Companion Companion = new Companion(null);

    /**
     * The type of the credential (e.g. PASSWORD_CREDENTIAL)
     */
    public final String type;

    /**
     * The data associated with the credential
     */
    public final Bundle data;

    /**
     * Constructs a credential based on a required [type] and the payload within the [data]
     */
    public Credential(String type, Bundle data) {
        Intrinsics.checkNotNull(type, "type");
        Intrinsics.checkNotNull(data, "data");
        this.type = type;
        this.data = data;
    }

    /**
     * Factory that builds a credential from its type and data.
     */
    public static final class Companion {
        /**
         * Delegates to the no-argument constructor; the marker is ignored.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Known types are parsed by their own classes. An unknown type, or a bundle that fails
         * parsing, yields a GenericCredential carrying the same type and data.
         */
        public final Credential fromBundle(String type, Bundle data) {
            Intrinsics.checkNotNull(type, "type");
            Intrinsics.checkNotNull(data, "data");
            try {
                if (Intrinsics.areEqual(type, "android.credentials.TYPE_PASSWORD_CREDENTIAL")) {
                    return PasswordCredential2.Companion.fromBundle(data);
                }
                if (Intrinsics.areEqual(
                        type,
                        "androidx.credentials.TYPE_PUBLIC_KEY_CREDENTIAL"
                )
                ) {
                    return PublicKeyCredential2.Companion.fromBundle(data);
                }
                // Thrown only to reach the catch below, so unknown types share the fallback path.
                throw new CredentialParseException();
            } catch (CredentialParseException e) {
                return new GenericCredential(type, data);
            }
        }

        public Companion() {
        }
    }

}
