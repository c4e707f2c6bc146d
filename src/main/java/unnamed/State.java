package unnamed;

/**
 * The virtual list view response control: the target position, the content count, the result and
 * the context id of the list.
 */
public interface State extends CriticalMessage
{
    /** @return the target position */
    int getLeadingField();

    void setTagLength( int targetPosition );

    /** @return the content count */
    int getTrailingField();

    void setLength( int contentCount );

    /** @return the result of the list view operation */
    ObjectId getIdentifier();

    void setIdentifier( ObjectId result );

    /** @return the context id */
    byte[] getContent();

    void setContent( byte[] contextId );
}
