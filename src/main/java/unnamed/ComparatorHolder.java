package unnamed;

import java.util.Comparator;

public final class ComparatorHolder {
    public static final String UNSAFE_COMPARATOR_NAME =
            ComparatorHolder.class.getName() + "$UnsafeComparator";

    public static final Comparator comparator;

    static {
        Comparator implementation;
        // now try to get the value in a runtime-safe way using an enum
        try {
            Class<?> unsafeComparatorClass = Class.forName(UNSAFE_COMPARATOR_NAME);

            Object[] constants = unsafeComparatorClass.getEnumConstants();
            implementation = (Comparator) constants[0];
        } catch (Throwable th) { // ensure we really catch *everything*
            implementation = FallbackComparator.INSTANCE;
        }
        comparator = implementation;
    }

}
