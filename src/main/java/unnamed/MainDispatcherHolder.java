package unnamed;

public final class MainDispatcherHolder {
    /**
     * Read once at class load, and false when the parameter is absent.
     */
    public static final boolean delayEnabled = ParameterAccessor.getBoolean("kotlinx.coroutines.main.delay", false);
    public static final MainDispatcher mainDispatcher = createMainDispatcher();

    public static final MainDispatcher getMainDispatcher() {
        return mainDispatcher;
    }

    /**
     * Returns MissingDispatchers.INSTANCE unless the flag is on and the codec is a present
     * MainDispatcher.
     */
    public static final MainDispatcher createMainDispatcher() {
        if (!delayEnabled) {
            return MissingDispatchers.INSTANCE;
        } else {
            Instance it = ProtocolDefaults.getDefaultCodec();
            return DispatcherChecks.isMissing(it) ? MissingDispatchers.INSTANCE : (it instanceof MainDispatcher ? (MainDispatcher) it : MissingDispatchers.INSTANCE);
        }
    }
}
