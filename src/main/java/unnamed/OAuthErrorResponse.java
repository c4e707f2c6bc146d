/*
 * Holds an OAuth 2.0 error reply with error, error_description and error_uri; clone and set narrow
 * GenericModel's return type to this class.
 */
package unnamed;

/**
 * OAuth 2.0授权错误响应模型。
 */
public class OAuthErrorResponse extends GenericModel {

    @Key
    private String error;

    @Key("error_description")
    private String errorDescription;

    @Key("error_uri")
    private String errorUri;

    @Override
    public OAuthErrorResponse clone() {
        return (OAuthErrorResponse)super.clone();
    }

    @Override
    public OAuthErrorResponse set(String fieldName, Object value) {
        return (OAuthErrorResponse)super.set(fieldName, value);
    }


}
