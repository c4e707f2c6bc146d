/*
 * Builds bind responses whose LDAP result announces that the server will disconnect. Three shared
 * instances cover the only result codes the constructor accepts.
 */
package unnamed;

public final class DisconnectResult extends BindResponse {

    public static final DisconnectResult UNAVAILABLE =
            new DisconnectResult(ResultCode.UNAVAILABLE);

    public static final DisconnectResult PROTOCOL_ERROR =
            new DisconnectResult(ResultCode.PROTOCOL_ERROR);

    public static final DisconnectResult STRONG_AUTH_REQUIRED =
            new DisconnectResult(ResultCode.STRONG_AUTH_REQUIRED);


    public DisconnectResult(final ResultCode resultCode) {
        switch (resultCode)
        {
            case UNAVAILABLE:
            case PROTOCOL_ERROR:
            case STRONG_AUTH_REQUIRED:
                // The diagnostic message is the code's string form followed by the disconnect
                // notice, and the matched DN is cleared.
                getLdapResult().setDiagnosticMessage(resultCode + ": The server will disconnect!");
                getLdapResult().setMatchedDn(null);
                getLdapResult().setResultCode(resultCode);
                break;
            default:
                // Any other result code is rejected with a message naming the three accepted
                // codes.
                throw new IllegalArgumentException(ErrorMessages.getMessage(ErrorMessages.ERR_04166, ResultCode.UNAVAILABLE, ResultCode.PROTOCOL_ERROR, ResultCode.STRONG_AUTH_REQUIRED));
        }
    }
}
