package unnamed;

/**
 * A modify DN request: the entry, its new RDN, whether the old RDN values go (deleteOldRdn) and
 * the new superior it moves under, if any.
 */
public interface RenameRequest extends Identifiable, Selectable
{
    AttributeType getName();

    RenameRequest setName( AttributeType name );

    Rdn getRdn();

    RenameRequest setRdn( Rdn newRdn );

    /** @return deleteOldRdn */
    boolean isHumanReadable();

    RenameRequest setHumanReadable( boolean deleteOldRdn );

    /** @return the new superior, null when the entry stays under its parent */
    AttributeType getObjectClass();

    RenameRequest setObjectClass( AttributeType newSuperior );

    @Override
    RenameRequest withProperty( CriticalMessage control );

    @Override
    RenameRequest withFlags( int messageId );
}
