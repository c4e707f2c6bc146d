package unnamed;

import java.util.Collection;
import java.util.ServiceLoader;

public final class ServiceRegistry
{

    public static final Collection<ServiceProvider> getProviders()
    {
        return PROVIDERS;
    }

    public static final void reportUncaught(Throwable throwable)
    {
        Thread thread = Thread.currentThread();
        // Hands the throwable on without throwing; with no handler set, the thread's group
        // receives it.
        thread.getUncaughtExceptionHandler().uncaughtException(thread, throwable);
    }

    public static final Collection<ServiceProvider> PROVIDERS;

        static
        {
            // Providers are found once, at class initialisation, through ServiceProvider's own
            // class loader.
            PROVIDERS = SequenceConversions.toList(DateValueBase.toSequence(
                    ServiceLoader.load(ServiceProvider.class, ServiceProvider.class.getClassLoader()).iterator()));
        }
}
