package unnamed;

/**
 * A grammar action: what a transition does with the TLV it was taken on.
 */
public abstract class ErrorHandlerBase<C extends FsmContext> implements ThrowingConsumer<C>
{
    public final String name;

    protected ErrorHandlerBase()
    {
        this( "" );
    }

    protected ErrorHandlerBase( String name )
    {
        this.name = name;
    }

    public abstract void action( C context ) throws DecodeException;

    @Override
    public void accept( C context ) throws DecodeException
    {
        action( context );
    }

    @Override
    public String toString()
    {
        return name;
    }
}
