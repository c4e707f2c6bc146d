/*
 * Reads a single serialized object from a stream at construction and keeps it wrapped in an
 * IndexedStore. Read failures and objects of the wrong type both become HandshakeException.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/** Read content information */
public class ContentInfoReader {

  public InputStream stream;
  public IndexedStore content;

  public ContentInfoReader(InputStream stream) throws HandshakeException {
    this.stream = stream;
    DocumentSource acptable;
    try {
      acptable = new DocumentSource(stream);
      Object contentMsg = acptable.readObject();
      // A cast failure here leaves content unset and surfaces through the ClassCastException
      // branch below.
      content = new IndexedStore((DocumentProvider) contentMsg);
    } catch (IOException e) {
      throw new HandshakeException("IOException reading content.", e);
    } catch (ClassCastException e) {
      throw new HandshakeException("Unexpected object reading content.", e);
    }
  }
}
