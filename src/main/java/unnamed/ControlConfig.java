package unnamed;

/**
 * A control whose value, if it has one, is held as it is encoded.
 */
public interface ControlConfig extends CriticalMessage
{
    byte[] getValue();

    void setValue( byte[] value );
}
