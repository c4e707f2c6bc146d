/*
 * Two-way contract: write sends data to an AbstractValueWriter, and read takes it from a
 * ProtocolReader and may throw EOFException when input runs out.
 */
package unnamed;

import java.io.EOFException;

public interface Serializer {

    public void write(AbstractValueWriter valueWriter);

    public void read(ProtocolReader protocolReader) throws EOFException;

}
