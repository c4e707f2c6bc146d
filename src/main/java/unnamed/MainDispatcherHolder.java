/*
 * Chooses, once at class load, the Delay used as the main dispatcher. delayEnabled reads the
 * kotlinx.coroutines.main.delay flag, which defaults to false. It must come before mainDispatcher
 * because static fields initialize in textual order and createMainDispatcher reads it.
 */
package unnamed;

import kotlinx.coroutines.Delay;
import kotlinx.coroutines.DefaultExecutor;
import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.internal.MainDispatchersKt;

public final class MainDispatcherHolder {
    public static final boolean delayEnabled = ParameterAccessor.getBoolean("kotlinx.coroutines.main.delay", false);
    public static final Delay mainDispatcher = createMainDispatcher();

    public static final Delay getMainDispatcher() {
        return mainDispatcher;
    }

    /**
     * Returns DefaultExecutor.INSTANCE unless the flag is on and the codec is a present
     * MainDispatcher.
     */
    public static final Delay createMainDispatcher() {
        if (!delayEnabled) {
            return DefaultExecutor.INSTANCE;
        } else {
            MainCoroutineDispatcher it = ProtocolDefaults.getDefaultCodec();
            // A present dispatcher that does not implement Delay still yields DefaultExecutor.
            return MainDispatchersKt.isMissing(it) ? DefaultExecutor.INSTANCE : (it instanceof Delay ? (Delay) it : DefaultExecutor.INSTANCE);
        }
    }
}
