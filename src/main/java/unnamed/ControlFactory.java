/*
 * Registers the virtual list view request control under its OID, and wraps every such control in a
 * CodecStep that encodes its value with the shared codec.
 */
package unnamed;

/**
 * Makes the virtual list view request control.
 */
public class ControlFactory implements ControlFactoryInterface<Step>
{
    public final Codec codec;

    public ControlFactory( Codec codec )
    {
        this.codec = codec;
    }

    @Override
    public String getOid()
    {
        return "2.16.840.1.113730.3.4.9";
    }

    @Override
    public Control<Step> createDefault()
    {
        // The default control is a new BasicStep, wrapped in the same way as a given one.
        return new CodecStep( codec, new BasicStep() );
    }

    @Override
    public Control<Step> create( Step control )
    {
        return new CodecStep( codec, control );
    }
}
