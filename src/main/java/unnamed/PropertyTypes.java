package unnamed;

/**
 * MAPI property types as they appear (four hex digits) at the end of a .msg stream name.
 */
public final class PropertyTypes {

    public interface Type {
        String getCode();
    }
}
