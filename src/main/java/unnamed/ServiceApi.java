package unnamed;

import android.os.Bundle;

/**
 * The credentials service API.
 */
public final class ServiceApi {

    private ServiceApi() {
    }

    /**
     * Options sent with each request to the credentials service: the session token that ties a
     * client's requests together.
     */
    public static final class CredentialsOptions {
        public static final CredentialsOptions DEFAULT = new CredentialsOptions(new Builder());

        public final String token;

        public CredentialsOptions(Builder builder) {
            this.token = builder.token;
        }

        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            bundle.putString("log_session_id", token);
            return bundle;
        }

        public static final class Builder {
            public String token;

            public Builder() {
            }

            public Builder(CredentialsOptions options) {
                this.token = options.token;
            }

            public Builder setToken(String token) {
                this.token = token;
                return this;
            }
        }
    }
}
