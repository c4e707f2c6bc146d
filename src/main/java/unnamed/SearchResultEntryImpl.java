/*
 * Holds one decoded search result entry in a header collection. The collection's header set serves
 * as the object name, and equality and hashing add the collection to the parent's.
 */
package unnamed;

/**
 * A search result entry as it was decoded.
 */
public class SearchResultEntryImpl extends BaseResponse implements EntryRecord
{
    public HeaderCollection entry = new DefaultHeaderCollection();

    public SearchResultEntryImpl( int messageId )
    {
        super( messageId, ChronologyType.SEARCH_RESULT_ENTRY );
    }

    @Override
    public AttributeType getObjectName()
    {
        return entry.getHeaderSet();
    }

    @Override
    public void setObjectName( AttributeType objectName )
    {
        // Adds the name as a header of the current collection, so a later setAttributes call swaps
        // in a collection without it.
        entry.addHeader( objectName );
    }

    @Override
    public HeaderCollection getEntry()
    {
        return entry;
    }

    @Override
    public void setAttributes( HeaderCollection entry )
    {
        // Replaces the whole collection, and a name set earlier goes with the old one.
        this.entry = entry;
    }

    @Override
    public boolean equals( Object o )
    {
        return super.equals( o ) && ( o instanceof EntryRecord ) && entry.equals( ( ( EntryRecord ) o ).getEntry() );
    }

    @Override
    public int hashCode()
    {
        return super.hashCode() * 17 + entry.hashCode();
    }

    @Override
    public String toString()
    {
        return appendControls( "    Search Result Entry\n" + entry );
    }
}
