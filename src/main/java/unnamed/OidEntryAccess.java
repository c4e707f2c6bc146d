package unnamed;

/**
 * The graceful disconnect notice: how long the server will be offline (minutes), after how long
 * it goes down (seconds), and the servers replicating its contexts.
 */
public interface OidEntryAccess extends DecodableNode
{
    /** @return the replicated contexts */
    AttributeSet2 getStore();

    /** @return the delay */
    int getIndex();

    void setIndex( int delay );

    /** @return the time offline */
    int getCount();

    void setCount( int timeOffline );
}
