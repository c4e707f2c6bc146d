/*
 * Stands in for the Google client library's userinfo service (see UserInfoClient): userinfo().get().execute()
 * gives the signed-in user's profile.
 */
package unnamed;

import java.io.IOException;

public abstract class AbstractAccountService {

    public abstract UserApi getUser();

    public interface UserApi {
        ProfileRequest getProfile();
    }

    public interface ProfileRequest {
        UserProfile getAccount() throws IOException;
    }

    public interface UserProfile {
        String getEmail();
    }
}
