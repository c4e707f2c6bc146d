/*
 * Makes the password policy control under its OID. Both ways of making it wrap a response
 * container in a DecodingResponseContainer that decodes with the codec given at construction.
 */
package unnamed;

/**
 * Makes the password policy control.
 */
public class FourthControlFactory implements ControlFactoryInterface<ResponseContainer>
{
    public final Codec codec;

    public FourthControlFactory( Codec codec )
    {
        this.codec = codec;
    }

    @Override
    public String getOid()
    {
        return "1.3.6.1.4.1.42.2.27.8.5.1";
    }

    @Override
    public Control<ResponseContainer> createDefault()
    {
        // A default control starts from a new CriticalExtension as its container.
        return new DecodingResponseContainer( codec, new CriticalExtension() );
    }

    @Override
    public Control<ResponseContainer> create( ResponseContainer control )
    {
        return new DecodingResponseContainer( codec, control );
    }
}
