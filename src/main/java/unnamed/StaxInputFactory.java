/*
 * Abstract factory for pull readers over byte or character input. newInstance asks ServiceLocator
 * for the XMLInputFactory key with a default class name, then casts the result to this type.
 */
package unnamed;

import java.io.InputStream;
import java.io.Reader;
import javax.xml.stream.XMLStreamException;

public abstract class StaxInputFactory {
    public static StaxInputFactory newInstance() {
        return (StaxInputFactory)ServiceLocator.find("javax.xml.stream.XMLInputFactory", "com.bea.xml.stream.MXParserFactory");
    }

    public abstract PeekingPacketIterator createReader(InputStream input) throws XMLStreamException;

    public abstract PeekingPacketIterator createCharacterReader(Reader reader) throws XMLStreamException;

    public abstract void setProperty(String name, Object value);
}
