/*
 * Converts primitive boolean and long values into their wrapper objects.
 */
package unnamed;

public final class Boxes {

    public static final Boolean boxBoolean(boolean value) {
        return value;
    }

    public static final Long boxLong(long value) {
        return new Long(value);
    }
}
