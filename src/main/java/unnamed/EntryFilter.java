package unnamed;

import javax.xml.stream.events.XMLEvent;

/**
 * An assertion request interface.
 * 
 */
public interface EntryFilter
{
    /**
     * @param candidate the candidate entry
     * @return true if the candidate is accepted, false otherwise
     */
    boolean accept( XMLEvent candidate );
    
    
}
