package unnamed;

/**
 * The HTTP statuses the Exchange connections tell apart.
 */
public enum HttpStatusCode {
    UNAUTHORIZED(401),
    FORBIDDEN(403);

    public final int code;

    HttpStatusCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
