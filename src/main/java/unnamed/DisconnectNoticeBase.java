package unnamed;

/**
 * The response to a modify DN request.
 */
public class DisconnectNoticeBase extends LdapMessage implements EncodableMessage
{
    public DisconnectNoticeBase()
    {
        super( -1, ChronologyType.MODIFYDN_RESPONSE );
    }

    public DisconnectNoticeBase( int messageId )
    {
        super( messageId, ChronologyType.MODIFYDN_RESPONSE );
    }
}
