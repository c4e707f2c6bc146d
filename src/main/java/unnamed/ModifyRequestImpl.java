/*
 * Holds the entry to modify and its changes in the order they were added. ModifyRequestDecorator
 * encodes that list in the same order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A modify request: the entry and the changes to make to it, in order.
 */
public class ModifyRequestImpl extends AbstractMessage implements Identifiable, Selectable
{
    public AttributeType name;
    public final List<ModificationRecord> modifications = new ArrayList<ModificationRecord>();

    public ModifyRequestImpl()
    {
        super( -1, ChronologyType.MODIFY_REQUEST );
    }

    public AttributeType getName()
    {
        return name;
    }

    public void setName( AttributeType name )
    {
        this.name = name;
    }

    public List<ModificationRecord> getModifications()
    {
        // Returns the live list, so callers see and can change the request's own changes.
        return modifications;
    }

    public void addModification( ModificationRecord modification )
    {
        // Appends to the end, with no check for duplicates or null.
        modifications.add( modification );
    }

    @Override
    public String toString()
    {
        return appendControls( "    Modify Request\n        Object : '" + name + "'\n        Modifications : " + modifications + "\n" );
    }
}
