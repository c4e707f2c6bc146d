package unnamed;

/**
 * {@link TypeResolver}
 * Looks up a {@link LogHandler} by name or by class.
 */
public interface TypeResolver {

    /**
     * {@link TypeResolver#EMPTY}
     * An empty {@link TypeResolver} array.
     */
    public static final TypeResolver[] EMPTY = new TypeResolver[0];

    /**
     * {@link TypeResolver#lookup(String)}
     *
     * @param packageName
     *            name to look up
     * @return {@link LogHandler} for the given name.
     */
    public LogHandler lookup(String packageName);

    /**
     * {@link TypeResolver#lookupByClass(Class)}
     * Looks up by the canonical name of the class, or by its name if it has no canonical name.
     * 
     * @param cls
     *            Type Class
     * @return {@link LogHandler}
     */
    default public LogHandler lookupByClass(Class<?> cls) {
        String name = cls.getCanonicalName();
        if (name == null) {
            name = cls.getName();
        }
        return lookup(name);
    }
}
