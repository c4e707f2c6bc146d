package unnamed;

/**
 * The state of a BER decoding: the TLV being read, the grammar state it was reached in, and
 * whether the decoded PDU may end here.
 */
public interface FsmContext extends Item
{
    Tlv getCurrentTlv();

    void setCurrentTlv( Tlv tlv );

    Enum<?> getTransition();

    void setState( Enum<?> state );

    Decoder<?> getStateMachine();

    boolean isEndAllowed();

    void setEndAllowed( boolean endAllowed );
}
