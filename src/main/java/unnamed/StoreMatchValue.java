/*
 * Decoder action that copies the current TLV's raw bytes into the extended filter as its match
 * value, then saves the message back through the request.
 */
package unnamed;

public class StoreMatchValue extends
        ErrorHandlerBase<ModifyRequest<AttributeValue>> {
    public static final Logger4 LOG = LoggerFactory2.getLogger(StoreMatchValue.class);
    /**
     * The info-level check is read once when the class loads, so later changes to the logger level
     * do not affect it.
     */
    public static final boolean debugLogging =
            StoreMatchValue.LOG.isInfoEnabled();

    public StoreMatchValue() {
        super("Store match Value");
    }

    @Override
    public void action(ModifyRequest<AttributeValue> sr) {
        AttributeValue value = sr.getMessage();
        Tlv request = sr.getCurrentTlv();
        ExtendedFilter filter =
                (ExtendedFilter) value.getOrderFilter();
        byte[] rawValue = request.getValue().getData();
        filter.setValue(new RawValue(rawValue));
        value.save(sr);

        if (debugLogging) {
            StoreMatchValue.LOG.info("Stored a match value : {}", rawValue);
        }
    }
}
