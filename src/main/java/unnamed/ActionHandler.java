package unnamed;

/**
 * A grammar action that reads the current TLV as a non-negative INTEGER or ENUMERATED value.
 */
public abstract class ActionHandler<C extends FsmContext> extends ErrorHandlerBase<C>
{
    protected ActionHandler( String name )
    {
        super( name );
    }

    /**
     * Does what the action stands for with the value read.
     */
    public abstract void handle( int value, C context ) throws DecodeException;

    @Override
    public void action( C context ) throws DecodeException
    {
        int value;

        try
        {
            value = DerefAliasParser.parse( context.getCurrentTlv().getValue(), 0, Integer.MAX_VALUE );
        }
        catch ( ParseException pe )
        {
            throw new DecodeException( name + ": " + pe.getMessage(), pe );
        }

        handle( value, context );
    }
}
