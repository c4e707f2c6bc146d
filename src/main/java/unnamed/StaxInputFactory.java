package unnamed;

import java.io.InputStream;
import java.io.Reader;

public abstract class StaxInputFactory {
    public static StaxInputFactory newInstance() {
        // The key is the standard StAX input factory name; if the located object is of another
        // type, the cast throws ClassCastException.
        return (StaxInputFactory)ServiceLocator.find("javax.xml.stream.XMLInputFactory", "com.bea.xml.stream.MXParserFactory");
    }

    public abstract PeekingPacketIterator createReader(InputStream input) throws PacketException;

    public abstract PeekingPacketIterator createCharacterReader(Reader reader) throws PacketException;

    public abstract void setProperty(String name, Object value);
}
