/*
 * CriticalMessage that also holds a list of SortKey items and accepts more.
 */
package unnamed;

import java.util.List;

public interface ItemCollection extends CriticalMessage
{
    List<SortKey> getItems();
    
    void addItem(final SortKey p0);
}
