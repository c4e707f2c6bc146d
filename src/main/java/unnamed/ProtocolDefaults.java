package unnamed;

/**
 * Holds shared dispatcher references set once in the static initializer. SECOND_SYNTAX has no
 * getter, and getDefaultCodec reads MainDispatcherHolder instead.
 */
public final class ProtocolDefaults {

    public static final ProtocolDefaults INSTANCE;
    public static final CoroutineDispatcher FIRST_SYNTAX;
    public static final CoroutineDispatcher SECOND_SYNTAX;
    public static final CoroutineDispatcher THIRD_SYNTAX;

    public static final CoroutineDispatcher getFirstSyntax() {
        return FIRST_SYNTAX;
    }

    public static final Instance getDefaultCodec() {
        return MainDispatcherHolder.DISPATCHER;
    }

    public static final CoroutineDispatcher getThirdSyntax() {
        return THIRD_SYNTAX;
    }

    static {
        ProtocolDefaults instance = new ProtocolDefaults();
        INSTANCE = instance;
        FIRST_SYNTAX = SharedPoolDispatcher.DISPATCHER;
        SECOND_SYNTAX = UnconfinedDispatcher.INSTANCE;
        THIRD_SYNTAX = BlockingIoDispatcher.DISPATCHER;
    }
}
