/*
 * Decoder action that reads the current TLV value as UTF-8 text and stores it as the attributes of
 * the message's delegate. It then allows decoding to end, whether or not anything was stored.
 */
package unnamed;

public class AttributeDescriptionStore extends ErrorHandlerBase<ModifyRequest<AttributeValue>> {

    public static final Logger4 LOG = LoggerFactory2.getLogger(AttributeDescriptionStore.class);
    public static final boolean DEBUG = LOG.isInfoEnabled();

    public AttributeDescriptionStore() {
        super("Store attribute description");
    }

    @Override
    public void action(ModifyRequest<AttributeValue> context) {
        final AttributeValue attributeValue = context.getMessage();
        final Tlv tlv = context.getCurrentTlv();

        String attributeDescription = null;
        // A zero-length value leaves the description null and the delegate untouched.
        if (tlv.getLength() != 0) {

            attributeDescription = ByteUtils2.utf8ToString(tlv.getValue().getData());
            // A description that is blank after trimming is decoded and logged but not stored.
            if (!ByteUtils2.isBlank(attributeDescription.trim())) {
                attributeValue.getDelegate().setAttributes(attributeDescription);
            }
        }

        context.setEndAllowed(true);

        if (DEBUG) {
            LOG.info("Decoded Attribute Description : {}", attributeDescription);
        }
    }
}
