/*
 * Table-driven decoder for a DER SEQUENCE holding an ENUMERATED element followed by an OCTET
 * STRING. The constructor fills a transition table indexed by state and tag. Each entry holds the
 * source state, the next state, the expected tag and the action to run on that element. The last
 * action decodes the octet string as UTF-8 and sets it as the spec's name. That action is the only
 * one that allows decoding to end.
 */
package unnamed;

import java.lang.reflect.Array;

public final class AttributeTypeDecoder extends AbstractDecoder<AttributeTypeContext> {
    public static final Logger4 LOG = LoggerFactory2.getLogger(AttributeTypeSpec.class);
    public static final boolean DEBUG = LOG.isInfoEnabled();

    public static Decoder<?> getDecoder() {
        return decoder;
    }

    /**
     * Shared instance, built once when the class loads; getDecoder returns it.
     */
    public static Decoder<AttributeTypeContext> decoder = new AttributeTypeDecoder();

    public AttributeTypeDecoder() {
        setName(AttributeTypeDecoder.class.getName());

        // Rows are indexed by state ordinals below END_STATE and columns by the 256 possible tag
        // byte values. Cells that are not set below stay null.
        StateTransition<AttributeTypeContext>[][] transitions = this.transitions = ((StateTransition<AttributeTypeContext>[][]) Array
                .newInstance(StateTransition.class, DecoderState.END_STATE.ordinal(), 256));

        // initial.
        transitions[DecoderState.START_STATE.ordinal()][DerTag.SEQUENCE.getValue()] = new StateTransition<>(DecoderState.START_STATE, DecoderState.SEQUENCE_STATE,
                DerTag.SEQUENCE.getValue(), null);

        // sequence.
        transitions[DecoderState.SEQUENCE_STATE.ordinal()][DerTag.ENUMERATED.getValue()] = new StateTransition<>(
                DecoderState.SEQUENCE_STATE, DecoderState.RESULT_CODE_STATE, DerTag.ENUMERATED.getValue(),
                new EnumeratedHandler());

        // result code.
        transitions[DecoderState.RESULT_CODE_STATE.ordinal()][DerTag.OCTET_STRING.getValue()] = new StateTransition<>(
                DecoderState.RESULT_CODE_STATE, DecoderState.AT_DESC_STATE, DerTag.OCTET_STRING.getValue(),
                new ErrorHandlerBase<AttributeTypeContext>() {

                    @Override
                    public void action(final AttributeTypeContext context) {
                        final String attributeType = ByteUtils2.utf8ToString(context.getCurrentTlv().getValue().getData());

                        if (DEBUG) {
                            LOG.debug("AttributeType = " + attributeType);
                        }

                        context.getSpec().setName(attributeType);
                        context.setEndAllowed(true);
                    }
                });
    }
}
