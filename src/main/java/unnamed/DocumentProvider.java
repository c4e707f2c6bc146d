package unnamed;

import java.io.IOException;

/**
 * Reads the elements of a SEQUENCE one at a time.
 */
public interface DocumentProvider extends Payload {

    /**
     * The next element in its parser form, or null after the last one.
     */
    Payload readObject() throws IOException;

    /**
     * The remaining elements as one loaded sequence.
     */
    Asn1Object getDocument() throws IOException;
}
