/*
 * Adds target position, content count, result and context ID to a BasicControl that the
 * no-argument constructor fixes to the response OID, each behind one getter and setter pair. The
 * setters store what they are given, and the byte array is kept by reference.
 */
package unnamed;

/**
 * A virtual list view response control.
 */
public class BasicState extends BasicControl implements State
{
    public static final String OID = "2.16.840.1.113730.3.4.10";

    public int targetPosition;
    public int contentCount;
    /**
     * Starts as ObjectId.SUCCESS, so a response whose result is never set reports success.
     */
    public ObjectId result = ObjectId.SUCCESS;
    public byte[] contextId;

    public BasicState()
    {
        super( OID );
    }

    @Override
    public int getLeadingField()
    {
        return targetPosition;
    }

    @Override
    public void setTagLength( int targetPosition )
    {
        this.targetPosition = targetPosition;
    }

    @Override
    public int getTrailingField()
    {
        return contentCount;
    }

    @Override
    public void setLength( int contentCount )
    {
        this.contentCount = contentCount;
    }

    @Override
    public ObjectId getIdentifier()
    {
        return result;
    }

    @Override
    public void setIdentifier( ObjectId result )
    {
        this.result = result;
    }

    @Override
    public byte[] getContent()
    {
        return contextId;
    }

    @Override
    public void setContent( byte[] contextId )
    {
        this.contextId = contextId;
    }
}
