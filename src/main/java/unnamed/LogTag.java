package unnamed;

/**
 * Log tags named after the object that logs.
 */
public final class LogTag {

    /**
     * The class name without its package; anonymous and inner classes keep their outer name, e.g.
     * "SdkActivity$1".
     */
    public static String of(Object owner) {
        String name = owner.getClass().getName();
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
