package unnamed;

/**
 * A disconnect notice for the unavailable, protocol error or strong auth
 * required result code. Extends unnamed.CompareResult object
 *
 */
public final class DisconnectNotice2 extends CompareResult {

    /**
     * A pre-generated disconnect notice with the unavailable result code
     */
    public static final DisconnectNotice2 unavailableNotice = new DisconnectNotice2(
            ResultCode.UNAVAILABLE);

    /**
     * A pre-generated disconnect notice with the protocol error result code
     */
    public static final DisconnectNotice2 protocolErrorNotice = new DisconnectNotice2(
            ResultCode.PROTOCOL_ERROR);


    /**
     * A pre-generated disconnect notice with the strong auth required result
     * code
     */
    public static final DisconnectNotice2 strongAuthRequiredNotice =
            new DisconnectNotice2(ResultCode.STRONG_AUTH_REQUIRED);


    /**
     * Creates a new disconnect notice with the provided result code. The
     * result code must be one of unavailable, protocolError, or
     * strongAuthRequired.
     *
     * @param resultCode
     *          The result code for this disconnect notice. It must be one of
     *          unavailable, protocolError, or strongAuthRequired.
     */
    public DisconnectNotice2(final ResultCode resultCode) {
        // Only these three codes are accepted. Any other code throws IllegalArgumentException
        // before the response is touched, and a null code fails at the switch with a
        // NullPointerException.
        switch (resultCode)
        {
            case UNAVAILABLE:
            case PROTOCOL_ERROR:
            case STRONG_AUTH_REQUIRED:
                // This is acceptable.
                break;
            default:
                // This is not acceptable.
                throw new IllegalArgumentException(ErrorMessages.getMessage(
                		ErrorMessages.ERR_04166, ResultCode.UNAVAILABLE,
                        ResultCode.PROTOCOL_ERROR,
                        ResultCode.STRONG_AUTH_REQUIRED));
        }

        // The diagnostic message is always the code's text followed by a fixed warning, and the
        // matched name is always cleared.
        super.getLdapResult().setDiagnosticMessage(resultCode.toString() +
                ": The server will disconnect!");
        super.getLdapResult().setMatchedDn(null);
        super.getLdapResult().setResultCode(resultCode);
    }

}
