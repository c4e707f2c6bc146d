/*
 * Builds response controls for the OID it reports, either empty or wrapping a given State. Every
 * control shares the codec given at construction.
 */
package unnamed;

/**
 * Makes the virtual list view response control.
 */
public class SecondControlFactory implements ControlFactoryInterface<State>
{
    public final Codec codec;

    public SecondControlFactory( Codec codec )
    {
        this.codec = codec;
    }

    @Override
    public String getOid()
    {
        return "2.16.840.1.113730.3.4.10";
    }

    @Override
    public Control<State> createDefault()
    {
        return new DerSequence3( codec );
    }

    @Override
    public Control<State> create( State control )
    {
        return new DerSequence3( codec, control );
    }
}
