package unnamed;

import javax.xml.stream.FactoryConfigurationError;

/**
 * Finds the implementation class of a factory: the class named by the system property of the
 * factory's id, else the fallback class; and creates an instance of it.
 */
public final class ServiceLocator {

    public static Object find(String factoryId, String fallbackClassName) {
        String className = System.getProperty(factoryId, fallbackClassName);
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            Class<?> type = loader != null ? Class.forName(className, true, loader) : Class.forName(className);
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError e) {
            throw new FactoryConfigurationError(new Exception(e), "Provider " + className + " could not be instantiated");
        }
    }
}
