/*
 * Holds a single instance and shared coroutine dispatchers, all assigned once in the static
 * initializer when the class loads. FIRST_SYNTAX is kotlinx's default scheduler, THIRD_SYNTAX is
 * its IO scheduler, and SECOND_SYNTAX is UnconfinedDispatcher.INSTANCE.
 */
package unnamed;

import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.internal.MainDispatcherLoader;
import kotlinx.coroutines.scheduling.DefaultIoScheduler;
import kotlinx.coroutines.scheduling.DefaultScheduler;

import kotlinx.coroutines.CoroutineDispatcher;

public final class ProtocolDefaults {

    public static final ProtocolDefaults INSTANCE;
    public static final CoroutineDispatcher FIRST_SYNTAX;
    public static final CoroutineDispatcher SECOND_SYNTAX;
    public static final CoroutineDispatcher THIRD_SYNTAX;

    public static final CoroutineDispatcher getFirstSyntax() {
        return FIRST_SYNTAX;
    }

    /**
     * Reads the main dispatcher from MainDispatcherLoader at every call instead of keeping it in a
     * field.
     */
    public static final MainCoroutineDispatcher getDefaultCodec() {
        return MainDispatcherLoader.dispatcher;
    }

    public static final CoroutineDispatcher getThirdSyntax() {
        return THIRD_SYNTAX;
    }

    static {
        ProtocolDefaults instance = new ProtocolDefaults();
        INSTANCE = instance;
        FIRST_SYNTAX = DefaultScheduler.INSTANCE;
        SECOND_SYNTAX = UnconfinedDispatcher.INSTANCE;
        THIRD_SYNTAX = DefaultIoScheduler.INSTANCE;
    }
}
