package unnamed;

/**
 * An extended response, named by the OID of its operation.
 */
public class ExtendedResponseBase extends LdapMessage implements DecodableNode
{
    public String responseName;
    public byte[] responseValue;

    public ExtendedResponseBase( int messageId, String responseName )
    {
        super( messageId, ChronologyType.EXTENDED_RESPONSE );
        this.responseName = responseName;
    }

    public ExtendedResponseBase( String responseName )
    {
        this( -1, responseName );
    }

    @Override
    public String getResponseName()
    {
        return responseName;
    }

    public void setResponseName( String responseName )
    {
        this.responseName = responseName;
    }

    /**
     * @return the value of the response as it was encoded
     */
    @Override
    public byte[] getResponseValue()
    {
        return responseValue;
    }

    public void setResponseValue( byte[] responseValue )
    {
        this.responseValue = responseValue;
    }
}
