package unnamed;

/**
 * An extended response, named by the OID of its operation.
 */
public class ExtendedResponseBase extends LdapMessage
{
    public String responseName;

    public ExtendedResponseBase( int messageId, String responseName )
    {
        super( messageId, ChronologyType.EXTENDED_RESPONSE );
        this.responseName = responseName;
    }

    public ExtendedResponseBase( String responseName )
    {
        this( -1, responseName );
    }

    public String getResponseName()
    {
        return responseName;
    }
}
