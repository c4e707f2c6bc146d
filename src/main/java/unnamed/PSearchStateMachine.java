/*
 * Decodes the persistent search control value: a DER SEQUENCE holding an INTEGER changeTypes
 * followed by two BOOLEANs, changesOnly and returnECs, in that order. The constructor fills a
 * transition table indexed by current state and tag byte. Each filled entry names the next state
 * and an optional action that reads the current TLV value and stores it on the container's
 * control. Only four entries are filled and all others stay null. Ending is allowed only after
 * returnECs has been read. One shared decoder is exposed through INSTANCE and getInstance.
 */
package unnamed;

public final class PSearchStateMachine extends AbstractDecoder<PSearchContainer>
{

    public static final Logger4 LOGGER = LoggerFactory2.getLogger(PSearchStateMachine.class);
    /**
     * DEBUG is computed once, when the class loads, from isInfoEnabled, so later logger level
     * changes do not affect it.
     */
    public static final boolean DEBUG = LOGGER.isInfoEnabled();

    public static Decoder<?> INSTANCE = new PSearchStateMachine();

    public static Decoder<?> getInstance() { return INSTANCE; }

    public PSearchStateMachine() {

        setName(PSearchStateMachine.class.getName());

        // One row per state before LAST_PSEARCH_STATE and 256 columns, one for each possible tag
        // byte value.
        transitions = new StateTransition[SearchState.LAST_PSEARCH_STATE.ordinal()][256];

        // The outer SEQUENCE tag only moves the machine forward and carries no action, because the
        // sequence holds no field of its own.
        transitions[SearchState.START_STATE.ordinal()][DerTag.SEQUENCE.getValue()] =
                    new StateTransition<> (SearchState.START_STATE, SearchState.PSEARCH_SEQUENCE_STATE, DerTag.SEQUENCE.getValue(), null);

        // Inside the sequence, an INTEGER tag moves to CHANGE_TYPES_STATE and its action parses
        // changeTypes.
        transitions[SearchState.PSEARCH_SEQUENCE_STATE.ordinal()][DerTag.INTEGER.getValue()] =
                    new StateTransition<> (SearchState.PSEARCH_SEQUENCE_STATE, SearchState.CHANGE_TYPES_STATE, DerTag.INTEGER.getValue(),
                        new ErrorHandlerBase<PSearchContainer>("Set PSearchControl changeTypes")
                        {
                                @Override
                                public void action(PSearchContainer container) throws DecodeException
                                {
                                    AttributeValue2 value = container.getCurrentTlv().getValue();
                                    try
                                    {
                                        // changeTypes must lie between CHANGE_TYPES_MIN and
                                        // CHANGE_TYPES_MAX. Any other value raises
                                        // ParseException.
                                        int changeTypes = DerefAliasParser.parse(value, PersistentSearchOptions.CHANGE_TYPES_MIN, PersistentSearchOptions.CHANGE_TYPES_MAX);

                                        if (PSearchStateMachine.DEBUG)
                                        {
                                            LOGGER.debug("changeTypes = " + changeTypes);
                                        }

                                        // The value is stored on the control only after the range
                                        // check passes.
                                        container.getControl().setChangeTypes(changeTypes);
                                    }
                                    catch (ParseException e)
                                    {
                                        // A bad value is logged with its cause and then rethrown
                                        // as DecodeException, which ends decoding.
                                        String msg = ErrorMessages.getMessage(ErrorMessages.ERR_04051);
                                        LOGGER.debugThrowable(msg, e);
                                        throw new DecodeException(msg, e);
                                    }
                                }
                            });

        // A BOOLEAN read right after changeTypes is taken as changesOnly.
        transitions[SearchState.CHANGE_TYPES_STATE.ordinal()][DerTag.BOOLEAN.getValue()] =
                    new StateTransition<> (SearchState.CHANGE_TYPES_STATE, SearchState.CHANGES_ONLY_STATE, DerTag.BOOLEAN.getValue(),
                        new ErrorHandlerBase<PSearchContainer>("Set PSearchControl changesOnly")
                        {
                            @Override
                            public void action(PSearchContainer container) throws DecodeException
                            {
                                AttributeValue2 value = container.getCurrentTlv().getValue();
                                try
                                {
                                    // A value that is not a valid boolean raises
                                    // InvalidInputException, which is logged and rethrown as
                                    // DecodeException with ERR_04052.
                                    boolean changesOnly = BooleanCodec.decodeBoolean(value);
                                    if (PSearchStateMachine.DEBUG)
                                    {
                                        LOGGER.debug("changesOnly = " + changesOnly);
                                    }
                                    container.getControl().setChangesOnly(changesOnly);
                                }
                                catch (InvalidInputException ide)
                                {
                                    String msg = ErrorMessages.getMessage(ErrorMessages.ERR_04052);
                                    LOGGER.debugThrowable(msg, ide);
                                    throw new DecodeException(msg, ide);
                                }
                            }
                        });

        // The second BOOLEAN has the same tag as the first, so the current-state row,
        // CHANGES_ONLY_STATE, is what identifies it as returnECs.
        transitions[SearchState.CHANGES_ONLY_STATE.ordinal()][DerTag.BOOLEAN.getValue()] =
                new StateTransition<> (SearchState.CHANGES_ONLY_STATE, SearchState.RETURN_ECS_STATE, DerTag.BOOLEAN.getValue(),
                new ErrorHandlerBase<PSearchContainer>("Set PSearchControl returnECs")
                {
                    @Override
                    public void action(PSearchContainer container) throws DecodeException
                    {
                        AttributeValue2 value = container.getCurrentTlv().getValue();
                        try
                        {
                            boolean returnECs = BooleanCodec.decodeBoolean(value);
                            if (PSearchStateMachine.DEBUG)
                            {
                                LOGGER.debug("returnECs = " + returnECs);
                            }
                            container.getControl().setReturnECs(returnECs);
                            // This is the only action that sets end allowed, and it runs once all
                            // three fields have been read.
                            container.setEndAllowed(true);
                        }
                        catch (InvalidInputException ide)
                        {
                            String msg = ErrorMessages.getMessage(ErrorMessages.ERR_04053);
                            LOGGER.debugThrowable(msg, ide);
                            throw new DecodeException(msg, ide);
                        }
                    }
                });
    }

}
