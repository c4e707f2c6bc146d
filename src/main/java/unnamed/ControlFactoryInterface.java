package unnamed;

/**
 * Makes the controls of one OID, wrapped in the decorator that encodes their value.
 */
public interface ControlFactoryInterface<T extends CriticalMessage>
{
    String getOid();

    /**
     * @return a new control with the default settings
     */
    Control<T> createDefault();

    /**
     * @return the decorator of the given control
     */
    Control<T> create( T control );
}
