/*
 * Singleton coroutine scope; every call to getCoroutineContext returns the same
 * EmptyCoroutineContext2 instance.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;

public final class ContextProvider implements CoroutineScope {

    public static final ContextProvider INSTANCE = new ContextProvider();

    @Override
    public CoroutineContext getCoroutineContext() {
        return EmptyCoroutineContext2.INSTANCE;
    }
}
