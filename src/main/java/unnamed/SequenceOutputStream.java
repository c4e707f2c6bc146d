/*
 * Writes a BER SEQUENCE as a stream. A constructor emits the header, writeObject appends each item
 * in DER encoding, and finish writes the end of the sequence.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public class SequenceOutputStream
        extends BerGenerator
{
  public SequenceOutputStream(OutputStream out)
          throws IOException
  {
    super(out);

    // SEQUENCE tag in constructed form
    writeHeader(48);
  }

  public void writeObject(Payload obj) throws IOException
  {
    DerOutput aos = new DerOutput(this.out);

    // Each call encodes straight to the underlying stream through a new DerOutput, so items appear
    // in the order they were written.
    obj.getPrimitive().encode(aos);
  }

  public void finish() throws IOException {
    super.writeEnd();
  }

  /**
   * Passes the total length and the definite-length choice on to BerGenerator before the same
   * header is written.
   */
  public SequenceOutputStream(OutputStream out, int totalLength, boolean definiteLength)
          throws IOException
  {
    super(out, totalLength, definiteLength);

    // SEQUENCE tag in constructed form
    writeHeader(48);
  }
}
