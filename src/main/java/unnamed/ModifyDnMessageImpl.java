/*
 * Holds a rename request: the entry, its new RDN, whether to delete the old RDN, and a new
 * superior. The interface's generic accessors carry these fields: isHumanReadable and
 * setHumanReadable hold deleteOldRdn, and getObjectClass and setObjectClass hold newSuperior.
 * Every setter, along with withProperty and withFlags, returns this so calls can be chained.
 */
package unnamed;

/**
 * A modify DN request.
 */
public class ModifyDnMessageImpl extends AbstractMessage implements RenameRequest
{
    public AttributeType name;
    public Rdn newRdn;
    public boolean deleteOldRdn;
    public AttributeType newSuperior;

    public ModifyDnMessageImpl()
    {
        super( -1, ChronologyType.MODIFYDN_REQUEST );
    }

    @Override
    public AttributeType getName()
    {
        return name;
    }

    @Override
    public RenameRequest setName( AttributeType name )
    {
        this.name = name;
        return this;
    }

    @Override
    public Rdn getRdn()
    {
        return newRdn;
    }

    @Override
    public RenameRequest setRdn( Rdn newRdn )
    {
        this.newRdn = newRdn;
        return this;
    }

    @Override
    public boolean isHumanReadable()
    {
        // Returns the delete-old-RDN flag, not anything about readability.
        return deleteOldRdn;
    }

    @Override
    public RenameRequest setHumanReadable( boolean deleteOldRdn )
    {
        this.deleteOldRdn = deleteOldRdn;
        return this;
    }

    @Override
    public AttributeType getObjectClass()
    {
        // Returns the new superior set through setObjectClass.
        return newSuperior;
    }

    @Override
    public RenameRequest setObjectClass( AttributeType newSuperior )
    {
        this.newSuperior = newSuperior;
        return this;
    }

    @Override
    public RenameRequest withProperty( CriticalMessage control )
    {
        // The parent does the work; this override only narrows the return type so chaining keeps
        // the RenameRequest type.
        super.withProperty( control );
        return this;
    }

    @Override
    public RenameRequest withFlags( int messageId )
    {
        super.withFlags( messageId );
        return this;
    }

    @Override
    public String toString()
    {
        // Prints the four fields, then appendControls adds the controls of the message.
        return appendControls( "    ModifyDN Request\n        Entry : '" + name + "'\n        New Rdn : '" + newRdn
            + "'\n        Delete old Rdn : " + deleteOldRdn + "\n        New superior : '" + newSuperior + "'\n" );
    }
}
