/*
 * Adds before and after counts, an offset, a content count, an assertion value and a context ID to
 * a BasicControl that the no-argument constructor fixes to the request OID. Each field is public
 * and mirrored by one getter and setter pair. Nothing here checks ranges or ties the fields
 * together, and the byte arrays are stored by reference.
 */
package unnamed;

/**
 * A virtual list view request control.
 */
public class BasicStep extends BasicControl implements Step
{
    public static final String OID = "2.16.840.1.113730.3.4.9";

    public int beforeCount;
    public int afterCount;
    public int offset;
    public int contentCount;
    public byte[] assertionValue;
    public byte[] contextId;

    public BasicStep()
    {
        super( OID );
    }

    @Override
    public int getBeforeCount()
    {
        return beforeCount;
    }

    @Override
    public void setBeforeCount( int beforeCount )
    {
        this.beforeCount = beforeCount;
    }

    @Override
    public int getAfterCount()
    {
        return afterCount;
    }

    @Override
    public void setAfterCount( int afterCount )
    {
        this.afterCount = afterCount;
    }

    @Override
    public int getOffset()
    {
        return offset;
    }

    @Override
    public void setOffset( int offset )
    {
        this.offset = offset;
    }

    @Override
    public int getContentCount()
    {
        return contentCount;
    }

    @Override
    public void setContentCount( int contentCount )
    {
        this.contentCount = contentCount;
    }

    @Override
    public byte[] getAssertionValue()
    {
        // Returns the stored array itself, so a caller that changes it changes this control.
        return assertionValue;
    }

    @Override
    public void setAssertionValue( byte[] assertionValue )
    {
        this.assertionValue = assertionValue;
    }

    @Override
    public byte[] getContextId()
    {
        return contextId;
    }

    @Override
    public void setContextId( byte[] contextId )
    {
        this.contextId = contextId;
    }
}
