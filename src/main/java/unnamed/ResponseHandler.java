package unnamed;

/**
 * A grammar action that reads the current TLV as an OCTET STRING.
 */
public abstract class ResponseHandler<C extends FsmContext> extends ErrorHandlerBase<C>
{
    public final boolean canBeEmpty;

    protected ResponseHandler( String name, boolean canBeEmpty )
    {
        super( name );
        this.canBeEmpty = canBeEmpty;
    }

    /**
     * Does what the action stands for with the bytes read.
     */
    public abstract void handle( byte[] value, C context ) throws DecodeException;

    @Override
    public void action( C context ) throws DecodeException
    {
        Tlv tlv = context.getCurrentTlv();

        if ( ( tlv.getLength() == 0 ) && !canBeEmpty )
        {
            throw new DecodeException( name + ": " + ErrorMessages.getMessage( ErrorMessages.ERR_04096 ) );
        }

        handle( tlv.getLength() == 0 ? ByteUtils2.EMPTY_BYTES : tlv.getValue().getData(), context );
    }
}
