package unnamed;

/**
 * The virtual list view request control: how many entries before and after the target to return,
 * the target given by offset and content count or by an assertion value, and the context id of
 * the list being browsed.
 */
public interface Step extends CriticalMessage
{
    int getBeforeCount();

    void setBeforeCount( int beforeCount );

    int getAfterCount();

    void setAfterCount( int afterCount );

    int getOffset();

    void setOffset( int offset );

    int getContentCount();

    void setContentCount( int contentCount );

    byte[] getAssertionValue();

    void setAssertionValue( byte[] assertionValue );

    byte[] getContextId();

    void setContextId( byte[] contextId );
}
