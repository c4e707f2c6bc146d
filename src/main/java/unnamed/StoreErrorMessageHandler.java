package unnamed;

/**
 * Stores the error message of the current TLV as the diagnostic message of the result.
 */
public class StoreErrorMessageHandler
        extends ErrorHandlerBase<ModifyRequest<Record<? extends Settings>>> {

    public static final Logger4 LOG = LoggerFactory2.getLogger(StoreErrorMessageHandler.class);

    /**
     * Read once when the class loads; later changes to the log level are not seen here.
     */
    public static final boolean DEBUG_ENABLED = StoreErrorMessageHandler.LOG.isDebugEnabled();

    public StoreErrorMessageHandler() {
        super("Store error message");
    }

    /**
     * Reads the error message from the current TLV, an empty one if the TLV has no value.
     *
     * @param response The container being decoded
     */
    @Override
    public void action(final ModifyRequest<Record<? extends Settings>> response) {

        final Tlv tlv = response.getCurrentTlv();

        String errorMessage = "";
        // A zero-length TLV gives an empty message and its value is never read.
        if (tlv.getLength() != 0) {
            errorMessage = ByteUtils2.utf8ToString(tlv.getValue().getData());
        }

        ((CodecBase) response.getMessage()).getLdapResult().setDiagnosticMessage(errorMessage);
        // Decoding may end after this element.
        response.setEndAllowed(true);

        // The guard skips building the message string when debug logging is off.
        if (DEBUG_ENABLED) {
            LOG.debug("The error message is : " + errorMessage);
        }

    }

}
