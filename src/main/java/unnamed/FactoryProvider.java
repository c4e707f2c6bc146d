/*
 * Holds one shared FactoryProvider, creating a DefaultFactoryProvider on first request unless
 * instance was already assigned.
 */
package unnamed;

public abstract class FactoryProvider {

    public static FactoryProvider instance;

    public static FactoryProvider getInstance() {
        if (instance == null) {
            instance = new DefaultFactoryProvider();
        }
        return instance;
    }

}
