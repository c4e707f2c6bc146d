/*
 * Static wrappers over the system-property helpers of kotlinx coroutines. They read a named
 * property as an int, long, string or boolean, with a default and, for numbers, lower and upper
 * bounds. getDefaultInt returns the processor count as seen by that library.
 */
package unnamed;

import kotlinx.coroutines.internal.SystemPropsKt;

public final class ParameterAccessor {
    public static final int getDefaultInt() {
        return SystemPropsKt.getAVAILABLE_PROCESSORS();
    }

    /**
     * The default, minimum and maximum are passed to SystemPropsKt.systemProp unchanged, and that
     * helper applies them.
     */
    public static final int getInt(String id, int defaultValue, int minValue, int maxValue) {
        return SystemPropsKt.systemProp(id, defaultValue, minValue, maxValue);
    }

    public static final long getLong(String id, long defaultValue, long minValue, long maxValue) {
        return SystemPropsKt.systemProp(id, defaultValue, minValue, maxValue);
    }

    public static final String getString(String id) {
        return SystemPropsKt.systemProp(id);
    }

    public static final String getStringOr(String id, String defaultValue) {
        return SystemPropsKt.systemProp(id, defaultValue);
    }

    public static final boolean getBoolean(String id, boolean defaultValue) {
        return SystemPropsKt.systemProp(id, defaultValue);
    }

    /**
     * Only bits 4 and 8 of the mask are tested. For example, mask 4 with bounds 10 and 20 passes 1
     * and 20, and mask 12 passes 1 and Integer.MAX_VALUE. The last parameter is not read.
     */
    public static int getIntWithHandler(String id, int defaultValue, int minValue, int maxValue, int mask, Object obj) {
        // Bits 2 and 3 of the mask leave the bounds at their defaults, 1 and Integer.MAX_VALUE.
        return SystemPropsKt.systemProp(id, defaultValue, (mask & 4) != 0 ? 1 : minValue, (mask & 8) != 0 ? Integer.MAX_VALUE : maxValue);
    }

    /**
     * Same mask handling as the int version. Mask 8 with bounds 5 and 9 passes 5 and
     * Long.MAX_VALUE.
     */
    public static long getLongWithHandler(String id, long defaultValue, long minValue, long maxValue, int mask, Object obj) {
        // Bits 2 and 3 of the mask leave the bounds at their defaults, 1 and Long.MAX_VALUE.
        return SystemPropsKt.systemProp(id, defaultValue, (mask & 4) != 0 ? 1L : minValue, (mask & 8) != 0 ? Long.MAX_VALUE : maxValue);
    }
}
