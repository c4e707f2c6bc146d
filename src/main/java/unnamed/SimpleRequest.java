package unnamed;

/**
 * A request the server sends nothing back for: an unbind, or the abandon of an earlier request.
 */
public class SimpleRequest extends AbstractMessage implements Delegate
{
    public final int abandonedId;

    private SimpleRequest( ChronologyType type, int abandonedId )
    {
        super( -1, type );
        this.abandonedId = abandonedId;
    }

    public static SimpleRequest unbind()
    {
        return new SimpleRequest( ChronologyType.UNBIND_REQUEST, 0 );
    }

    public static SimpleRequest abandon( int abandonedId )
    {
        return new SimpleRequest( ChronologyType.ABANDON_REQUEST, abandonedId );
    }

    /**
     * @return the message id of the request an abandon stops
     */
    public int getAbandonedId()
    {
        return abandonedId;
    }

    @Override
    public String toString()
    {
        return appendControls( getType() == ChronologyType.UNBIND_REQUEST ? "    UnBind Request\n"
            : "    Abandon Request : " + abandonedId + "\n" );
    }
}
