package unnamed;

/**
 * A search result entry: the DN of a found entry and its attributes.
 */
public interface EntryRecord extends Response
{
    AttributeType getObjectName();

    void setObjectName( AttributeType objectName );

    HeaderCollection getEntry();

    void setAttributes( HeaderCollection entry );
}
