package unnamed;

/**
 * A disconnect notice telling the client that the server will close the
 * connection.
 */
public final class DisconnectNotice extends DisconnectNoticeBase {

    /**
     * A disconnect notice indicating that the server is currently
     * unavailable.
     */
    public static final DisconnectNotice unavailable =
            new DisconnectNotice(ResultCode.UNAVAILABLE);

    /**
     * A disconnect notice indicating a protocol error.
     */
    public static final DisconnectNotice protocolError =
            new DisconnectNotice(ResultCode.PROTOCOL_ERROR);

    /**
     * A disconnect notice indicating that strong authentication is required.
     */
    public static final DisconnectNotice
            strongAuthRequired =
            new DisconnectNotice(ResultCode.STRONG_AUTH_REQUIRED);

    /**
     * Creates a new disconnect notice with the provided information.
     *
     * @param resultCode  The result code of the notice; only UNAVAILABLE,
     *                    PROTOCOL_ERROR and STRONG_AUTH_REQUIRED are accepted
     */
    public DisconnectNotice(ResultCode resultCode) {
        // A null resultCode throws NullPointerException at the switch. Any code other than the
        // three listed throws IllegalArgumentException that names the allowed codes.
        switch (resultCode) {
            case UNAVAILABLE:
            case PROTOCOL_ERROR:
            case STRONG_AUTH_REQUIRED:
                // The diagnostic message is built from the code's string form, and no matched DN
                // is set.
                super.getLdapResult().setDiagnosticMessage(resultCode + ": The server will disconnect!");
                super.getLdapResult().setMatchedDn(null);
                super.getLdapResult().setResultCode(resultCode);
                return;
            default:
                throw new IllegalArgumentException(ErrorMessages.getMessage(
                        ErrorMessages.ERR_04166, ResultCode.UNAVAILABLE,
                        ResultCode.PROTOCOL_ERROR,
                        ResultCode.STRONG_AUTH_REQUIRED));
        }
    }

}
