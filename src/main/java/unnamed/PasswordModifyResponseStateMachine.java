/*
 * Defines a table-driven decoder for a password-modify response. A two-level transition table,
 * indexed by the current state's ordinal and by tag byte, picks the action to run. From the start
 * state, a SEQUENCE tag installs a fresh SequenceWrapper on the context. Inside that sequence, tag
 * 128 moves to the generated-password state and stores the element's value bytes in the wrapper.
 * One shared instance is exposed through INSTANCE and getInstance.
 */
package unnamed;

import java.lang.reflect.Array;

public class PasswordModifyResponseStateMachine extends AbstractDecoder<PagedSearchContext> {

    public static final Logger4 LOG = LoggerFactory2.getLogger(PasswordModifyResponseStateMachine.class);
    /**
     * Read once at class load, so later changes to the logger level are not picked up.
     */
    public static final boolean DEBUG_ENABLED = LOG.isDebugEnabled();
    public static Decoder<PagedSearchContext> INSTANCE = new PasswordModifyResponseStateMachine();

    public PasswordModifyResponseStateMachine() {
        this.setName(PasswordModifyResponseStateMachine.class.getName());
        // Rows cover ordinals below LAST_PASSWORD_MODIFY_RESPONSE_STATE, and columns cover every
        // byte value 0 to 255; cells not set below stay null.
        this.transitions = (StateTransition[][]) Array.newInstance(StateTransition.class, ProtocolState.LAST_PASSWORD_MODIFY_RESPONSE_STATE.ordinal(), 256);
        this.transitions[ProtocolState.START_STATE.ordinal()][DerTag.SEQUENCE.getValue()] = new StateTransition(ProtocolState.START_STATE, ProtocolState.PASSWORD_MODIFY_RESPONSE_SEQUENCE_STATE, DerTag.SEQUENCE.getValue(), new ErrorHandlerBase<PagedSearchContext>("Init PasswordModifyResponse") {
            @Override
            public void action(PagedSearchContext receiver) {
                receiver.setRequest(new SequenceWrapper(IdentityProvider.getInstance(), new EncodableSetter()));
                // End is allowed as soon as the sequence opens, so a response with no generated
                // password is accepted.
                receiver.setEndAllowed(true);
            }
        });
        this.transitions[ProtocolState.PASSWORD_MODIFY_RESPONSE_SEQUENCE_STATE.ordinal()][128] = new StateTransition(ProtocolState.PASSWORD_MODIFY_RESPONSE_SEQUENCE_STATE, ProtocolState.GEN_PASSWORD_STATE, 128, new ErrorHandlerBase<PagedSearchContext>("Set PasswordModifyResponse user identity") {
            @Override
            public void action(PagedSearchContext receiver) {
                byte[] genPassword = receiver.getCurrentTlv().getValue().getData();
                if (PasswordModifyResponseStateMachine.DEBUG_ENABLED) {
                    PasswordModifyResponseStateMachine.getLogger().debug("GenPassword received");
                }

                if (genPassword == null) {
                    // A missing value is stored as an empty array, so the wrapper never receives
                    // null.
                    genPassword = ByteUtils2.EMPTY_BYTES;
                }

                receiver.getRequest().setWrappedBytes(genPassword);
                receiver.setEndAllowed(true);
            }
        });
    }

    public static Logger4 getLogger() {
        return LOG;
    }

    public static Decoder<PagedSearchContext> getInstance() {
        return INSTANCE;
    }
}
