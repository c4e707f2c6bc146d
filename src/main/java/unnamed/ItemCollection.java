package unnamed;

import java.util.List;

/**
 * A message that holds an ordered list of items and can add more.
 */
public interface ItemCollection extends CriticalMessage
{
    List<ListItem2> getItems();
    
    void addItem(final ListItem2 p0);
}
