package unnamed;

/**
 * The response to a compare request.
 */
public class CompareResult extends LdapMessage
{
    public CompareResult()
    {
        super( -1, ChronologyType.COMPARE_RESPONSE );
    }

    public CompareResult( int messageId )
    {
        super( messageId, ChronologyType.COMPARE_RESPONSE );
    }
}
