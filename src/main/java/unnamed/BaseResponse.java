package unnamed;

/**
 * A response without an LDAPResult, such as a search result reference.
 */
public abstract class BaseResponse extends AbstractMessage implements Response
{
    protected BaseResponse( int messageId, ChronologyType type )
    {
        super( messageId, type );
    }
}
