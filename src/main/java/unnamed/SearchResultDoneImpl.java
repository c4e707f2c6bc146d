/*
 * Marks the end of a search's responses: it carries the message id and type, and prints the
 * parent's text followed by its controls.
 */
package unnamed;

/**
 * The response that ends a search.
 */
public class SearchResultDoneImpl extends LdapMessage implements Encodable
{
    public SearchResultDoneImpl( int messageId )
    {
        super( messageId, ChronologyType.SEARCH_RESULT_DONE );
    }

    @Override
    public String toString()
    {
        return appendControls( "    Search Result Done\n" + super.toString() );
    }
}
