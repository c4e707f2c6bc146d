package unnamed;

/**
 * Represents an intermediate response indicating that the server will disconnect.
 */
public final class DisconnectMessage extends LdapResultBase {
    /**
     * An unavailable disconnect.
     */
    public static final DisconnectMessage UNAVAILABLE_DISCONNECT = new DisconnectMessage(
            ResultCode.UNAVAILABLE);

    /**
     * A protocol error disconnect.
     */
    public static final DisconnectMessage PROTOCOL_ERROR_DISCONNECT = new DisconnectMessage(
            ResultCode.PROTOCOL_ERROR);

    /**
     * A strong authentication required disconnect.
     */
    public static final DisconnectMessage STRONG_AUTH_DISCONNECT = new DisconnectMessage(
            ResultCode.STRONG_AUTH_REQUIRED) ;

    /**
     * Creates a new unsolicited intermediate disconnected notification message.
     *
     * @param resultCode
     *                    The result code.
     */
    public DisconnectMessage(ResultCode resultCode) {

        // Only the three disconnect codes are accepted; any other code throws
        // IllegalArgumentException naming the three allowed codes.
        switch (resultCode) {
        case UNAVAILABLE:
        case PROTOCOL_ERROR:
        case STRONG_AUTH_REQUIRED:
            // The diagnostic is the code's toString followed by a fixed suffix, giving "<code>:
            // The server will disconnect!".
            super.getLdapResult().setDiagnosticMessage(resultCode.toString() + ": The server will disconnect!");
            // A disconnect names no matched entry, so the matched DN is set to null.
            super.getLdapResult().setMatchedDn(null);
            super.getLdapResult().setResultCode(resultCode);
            break;
        default:
            throw new IllegalArgumentException(ErrorMessages.getMessage(
                    ErrorMessages.ERR_04166, ResultCode.UNAVAILABLE,
                    ResultCode.PROTOCOL_ERROR, ResultCode.STRONG_AUTH_REQUIRED));
        }
    }

}
