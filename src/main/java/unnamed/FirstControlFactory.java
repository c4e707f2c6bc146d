/*
 * Creates DirSync controls with the codec it holds: createDefault gives an empty SequenceElement
 * to fill, and create wraps the given sync data.
 */
package unnamed;

/**
 * Makes the Active Directory DirSync control.
 */
public class FirstControlFactory implements ControlFactoryInterface<ContactSyncData>
{
    public final Codec codec;

    public FirstControlFactory( Codec codec )
    {
        this.codec = codec;
    }

    @Override
    public String getOid()
    {
        return "1.2.840.113556.1.4.841";
    }

    @Override
    public Control<ContactSyncData> createDefault()
    {
        return new SequenceElement( codec );
    }

    @Override
    public Control<ContactSyncData> create( ContactSyncData control )
    {
        return new SequenceElement( codec, control );
    }
}
