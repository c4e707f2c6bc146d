package unnamed;

/**
 * The kinds of streams a .msg storage holds, by MAPI type.
 */
public enum StreamType implements PropertyTypes.Type {
    ASCII_STRING("001E"),
    UNICODE_STRING("001F"),
    BINARY("0102"),
    /** An embedded object (a sub-storage) rather than a value. */
    PROPERTY("000D");

    public final String code;

    StreamType(String code) {
        this.code = code;
    }

    @Override
    public String getCode() {
        return this.code;
    }
}
