/*
 * LDAP extended response that starts out with a SUCCESS result and a null matched DN.
 */
package unnamed;

public class StartTlsResponse extends ExtendedResponseBase
                       implements TlsExtendedResponse
{



    /**
     * Sets the same fixed response name as the no-id constructor, plus the message id.
     */
    public StartTlsResponse(int messageId)
    {
        super(messageId, "1.3.6.1.4.1.1466.20037");

        super.getLdapResult().setMatchedDn(null);
	super.getLdapResult().setResultCode(ResultCode.SUCCESS);
    }


    @Override
    public String toString()
    {
	return "StartTlsResponse :" + getLdapResult();
    }



    public StartTlsResponse()
    {
        super("1.3.6.1.4.1.1466.20037");

        super.getLdapResult().setMatchedDn(null);
	super.getLdapResult().setResultCode(ResultCode.SUCCESS);
    }

}
