/*
 * Takes the current TLV of a modify request and writes its bytes into the request's entry: a
 * zero-length value becomes an empty string, binary values are added as raw bytes, and others are
 * decoded from UTF-8 and set as a string.
 */
package unnamed;

/**
 * Stores the decoded value in the current entry.
 */
public class StoreValueAction extends ErrorHandlerBase<ModifyRequest<EntryPduEncoder>> {
    public static final Logger4 LOG = LoggerFactory2.getLogger(StoreValueAction.class);
    /**
     * Read once when the class loads, from the info level, so later logging level changes do not
     * affect it.
     */
    public static final boolean DEBUG_LOGGING = LOG.isInfoEnabled();

    public StoreValueAction() {
        super("Store a value");
    }

    @Override
    public void action(ModifyRequest<EntryPduEncoder> modifyRequest) {
        EntryPduEncoder entry = modifyRequest.getMessage();
        Tlv value = modifyRequest.getCurrentTlv();
        try {
            if (false) {
                throw (AppException) null;
            }
            if (value.getLength() == 0) {
                entry.setValue("");
            } else if (modifyRequest.isBinary(entry.getValue())) {
                // binary
                byte[] data = value.getValue().getData();
                if (DEBUG_LOGGING) {
                    LOG.info("Adding value {}", ByteUtils2.dumpBytes(data));
                }
                entry.addValue(data);
            } else {
                // convert the bytes to a string
                String string = ByteUtils2.utf8ToString(value.getValue().getData());
                if (DEBUG_LOGGING) {
                    LOG.debug("Adding value {}" + string);
                }
                entry.setValue(string);
            }
        } catch (AppException e) {
            // errors are ignored here
        }

        // Runs after the try whether or not an AppException was caught, so the request may end
        // even if storing the value failed.
        modifyRequest.setEndAllowed(true);
    }
}
