package unnamed;

import java.util.Iterator;

/**
 * Both nextPacket and peek may throw PacketException, unlike next.
 */
public interface PeekingPacketIterator extends Iterator
{
    BaseInterface nextPacket() throws PacketException;
    
    @Override
    boolean hasNext();
    
    BaseInterface peek() throws PacketException;
}
