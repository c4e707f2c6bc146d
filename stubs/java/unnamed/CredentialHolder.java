/*
 * Stands in for the Google client library's bearer credential (see UserInfoClient): the access token sent with
 * each request.
 */
package unnamed;

public class CredentialHolder {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
