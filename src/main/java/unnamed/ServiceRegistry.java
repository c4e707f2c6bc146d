/*
 * Collects every CoroutineExceptionHandler registered through ServiceLoader into a list once, and
 * forwards throwables to the current thread's uncaught-exception handler.
 */
package unnamed;

import java.util.Collection;
import java.util.ServiceLoader;

import kotlin.sequences.SequencesKt;
import kotlinx.coroutines.CoroutineExceptionHandler;

public final class ServiceRegistry
{

    public static final Collection<CoroutineExceptionHandler> getProviders()
    {
        return PROVIDERS;
    }

    public static final void reportUncaught(Throwable throwable)
    {
        Thread thread = Thread.currentThread();
        // getUncaughtExceptionHandler falls back to the thread's group when no handler is set, so
        // the throwable still reaches a handler.
        thread.getUncaughtExceptionHandler().uncaughtException(thread, throwable);
    }

    public static final Collection<CoroutineExceptionHandler> PROVIDERS;

        static
        {
            // Providers are found once, at class initialisation, through CoroutineExceptionHandler's own
            // class loader.
            PROVIDERS = SequencesKt.toList(SequencesKt.asSequence(
                    ServiceLoader.load(CoroutineExceptionHandler.class, CoroutineExceptionHandler.class.getClassLoader()).iterator()));
        }
}
