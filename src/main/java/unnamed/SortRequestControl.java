/*
 * A control, identified by a fixed OID, that collects sort keys in insertion order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Sort request control holding a list of sort keys.
 */
public class SortRequestControl extends BasicControl implements ItemCollection
{
    /** The list of sort key */
    public List<SortKey> sortKeys;
    
    public SortRequestControl()
    {
        super( "1.2.840.113556.1.4.473" );
    }

    @Override
    public List<SortKey> getItems()
    {
       // Returns null until the first addItem call creates the list.
       return sortKeys;
    }
    
    @Override
    public void addItem(SortKey sortKey )
    {
        // The list is created lazily, so a control with no keys holds null.
        if(sortKeys == null){
            sortKeys = new ArrayList<SortKey>();
        }
        
        sortKeys.add( sortKey );
    }
    

    @Override
    public String toString()
    {
        return "SortRequestControlImpl [sortKeys=" + sortKeys + "]";
    }  
        
}
