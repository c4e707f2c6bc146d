package unnamed;

/**
 * This {@link ChronologyProvider} returns the {@link RecurrenceDate}
 * class as its target class.
 *
 */
public class TargetClassProvider extends SerializerBase implements ChronologyProvider
{
    /**
     * An instance of this class.
     */
    public static final TargetClassProvider INSTANCE = new TargetClassProvider();

    /**
     * Fetches the target class.
     * @return the target class (RecurrenceDate).
     */
    @Override
    public Class<?> getSupportedType()
    {
        // Fixed for every call, so the shared INSTANCE serves all callers.
        return RecurrenceDate.class;
    }
}
