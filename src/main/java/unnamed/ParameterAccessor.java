package unnamed;

import kotlinx.coroutines.internal.SystemPropsKt;

/**
 * Static pass-throughs that add no logic of their own. Each argument is forwarded unchanged.
 */
public final class ParameterAccessor {
    public static final int getDefaultInt() {
        return SystemPropsKt.getAVAILABLE_PROCESSORS();
    }

    public static final int getInt(String id, int i, int i2, int i3) {
        return SystemPropsKt.systemProp(id, i, i2, i3);
    }

    public static final long getLong(String id, long j, long j2, long j3) {
        return SystemPropsKt.systemProp(id, j, j2, j3);
    }

    /**
     * Unlike the other getters, this one reads through SystemProps rather than SystemPropsCommon.
     */
    public static final String getString(String id) {
        return SystemPropsKt.systemProp(id);
    }

    public static final String getStringOr(String id, String str) {
        return SystemPropsKt.systemProp(id, str);
    }

    public static final boolean getBoolean(String id, boolean b) {
        return SystemPropsKt.systemProp(id, b);
    }

    public static int getIntWithHandler(String id, int i, int i2, int i3, int i4, Object obj) {
        // Bits 2 and 3 of the mask leave the bounds at their defaults, 1 and Integer.MAX_VALUE.
        return SystemPropsKt.systemProp(id, i, (i4 & 4) != 0 ? 1 : i2, (i4 & 8) != 0 ? Integer.MAX_VALUE : i3);
    }

    public static long getLongWithHandler(String id, long j, long j2, long j3, int i, Object obj) {
        // Bits 2 and 3 of the mask leave the bounds at their defaults, 1 and Long.MAX_VALUE.
        return SystemPropsKt.systemProp(id, j, (i & 4) != 0 ? 1L : j2, (i & 8) != 0 ? Long.MAX_VALUE : j3);
    }
}
