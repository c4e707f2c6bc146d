package unnamed;

/**
 * The base of the decorators of the requests answered by one response.
 */
public abstract class DelegatingWrapper<M extends Selectable> extends ForwardingProvider<M>
{
    protected DelegatingWrapper( Codec codec, M request )
    {
        super( codec, request );
    }
}
