package unnamed;

/**
 * An extended response that the server sends unsolicited, with message id 0.
 */
public class LdapResultBase extends LdapMessage
{
    public LdapResultBase()
    {
        super( 0, ChronologyType.EXTENDED_RESPONSE );
    }

    public LdapResultBase( int messageId )
    {
        super( messageId, ChronologyType.EXTENDED_RESPONSE );
    }
}
