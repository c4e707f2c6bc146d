package unnamed;

/**
 * An add request: the entry to add, with its DN.
 */
public interface AddRequestMessage extends Identifiable, Selectable
{
    HeaderCollection getEntry();

    /**
     * Sets the DN of the entry to add.
     */
    AddRequestMessage applyOption( AttributeType dn );

    @Override
    AddRequestMessage withProperty( CriticalMessage control );

    @Override
    AddRequestMessage withFlags( int messageId );
}
