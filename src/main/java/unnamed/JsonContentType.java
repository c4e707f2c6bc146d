package unnamed;

/**
 * The content type of JSON request content.
 */
public final class JsonContentType {

    public static final String DEFAULT = "application/json; charset=UTF-8";
}
