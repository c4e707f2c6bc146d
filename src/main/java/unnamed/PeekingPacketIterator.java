package unnamed;

import java.util.Iterator;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

/**
 * Both nextPacket and peek may throw XMLStreamException, unlike next.
 */
public interface PeekingPacketIterator extends Iterator
{
    XMLEvent nextPacket() throws XMLStreamException;
    
    @Override
    boolean hasNext();
    
    XMLEvent peek() throws XMLStreamException;
}
