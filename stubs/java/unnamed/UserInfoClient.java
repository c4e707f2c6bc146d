/*
 * Stands in for Google's userinfo API: the client library in the form the code calls and Google's server behind
 * it, which can't be had. The profile request is answered as the server answers a token it did not issue, with
 * 401 Unauthorized: the sign-in stand-in issues no token, so none passes.
 */
package unnamed;

import java.io.IOException;

public class UserInfoClient {

    public static class UserInfoRequestBuilder {
        public final HttpConnectionFactory transport;
        public final DefaultJsonFactory jsonFactory;
        public final CredentialHolder credential;

        public UserInfoRequestBuilder(HttpConnectionFactory transport, DefaultJsonFactory jsonFactory,
                CredentialHolder credential) {
            this.transport = transport;
            this.jsonFactory = jsonFactory;
            this.credential = credential;
        }

        public AbstractAccountService getService() {
            return new AbstractAccountService() {
                @Override
                public UserApi getUser() {
                    return new UserApi() {
                        @Override
                        public ProfileRequest getProfile() {
                            return new ProfileRequest() {
                                @Override
                                public UserProfile getAccount() throws IOException {
                                    throw new IOException("401 Unauthorized: invalid credentials");
                                }
                            };
                        }
                    };
                }
            };
        }
    }
}
