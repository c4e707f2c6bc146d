package unnamed;

/**
 * The decoding state of an LDAPMessage: the message being built, its id, and the codec that
 * says which attributes are binary.
 */
public class ModifyRequest<E extends Record<? extends Settings>> extends AbstractFsmContext
{
    public final Codec codec;
    public E message;
    public int messageId;

    public ModifyRequest( Codec codec )
    {
        this.codec = codec;
    }

    public Codec getCodecService()
    {
        return codec;
    }

    public E getMessage()
    {
        return message;
    }

    public void setMessage( E message )
    {
        this.message = message;
    }

    public int getMessageId()
    {
        return messageId;
    }

    public void setMessageId( int messageId )
    {
        this.messageId = messageId;
    }

    /**
     * @return an id of the current TLV, its offset in the PDU
     */
    public int getTlvId()
    {
        return currentTlv.getStartOffset();
    }

    /**
     * @return the control of the message decoded last
     */
    public CriticalMessage getCurrentControl()
    {
        CriticalMessage last = null;

        for ( CriticalMessage control : message.getProperties().values() )
        {
            last = control;
        }

        return last;
    }

    /**
     * @return true when the values of that attribute are bytes
     */
    public boolean isBinary( String attributeId )
    {
        return codec.isBinaryAttribute( attributeId );
    }

    @Override
    public void reset()
    {
        super.reset();
        message = null;
        messageId = 0;
    }
}
