/*
 * Holds one process-wide ProviderFactory that turns an aliased query string into a Query.
 * getInstance creates a DefaultProviderFactory on first use. setInstance replaces the factory when
 * the security manager allows it, or when the new factory was loaded by the same class loader as
 * this class.
 */
package unnamed;

public abstract class ProviderFactory {

    public static ProviderFactory instance;

    public static ProviderFactory getInstance() {
        if (instance == null) {
            instance = new DefaultProviderFactory();
        }
        return instance;
    }

    public static void setInstance(ProviderFactory providerFactory) {
        SecurityManager sm = System.getSecurityManager();
        if (sm != null) {
            try {
                sm.checkSetFactory();
            } catch (SecurityException e) {
                if (ProviderFactory.class.getClassLoader() == providerFactory.getClass().getClassLoader()) {
                    // permit ProviderFactory of same ClassLoader as ProviderFactory
                } else {
                    throw e;
                }
            }
        }
        ProviderFactory.instance = providerFactory;
    }

    abstract public Query newInstance(String aliasedQuery);

    /**
     * By default the attachment is ignored and only the query string is used.
     */
    public Query newInstanceWith(String aliasedQuery, AttachmentSource attachment) {
        return newInstance(aliasedQuery);
    }
}
