/*
 * Encodes a SET as a one-byte tag, a length field and the DER encodings of its elements. Both
 * encodedLength and encode take the content size from getContentLength, which sums the elements'
 * encoded lengths once and stores the total.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;

/**
 * Constructed SET whose contents length is computed once and cached.
 */
public class DerSet extends ASN1Set {

    public DerSet(Payload payload) {
        super(payload);
    }

    public DerSet(Payload[] payloads) {
        super(payloads, true);
    }

    public DerSet() {
        super();
    }

    public DerSet(ASN1EncodableVector v) {
        super(v, true);
    }

    public DerSet(ASN1EncodableVector v, boolean flag) {
        super(v, flag);
    }

    /**
     * A value of -1 means not yet computed. An empty set caches 0, which is not negative, so it is
     * not recomputed. After the first call the elements must not change, or the cached length no
     * longer matches them.
     */
    public int contentLength = -1;

    private int getContentLength() throws IOException {
        if (contentLength < 0) {
            int length = 0;
            for (Enumeration e = getObjects(); e.hasMoreElements(); ) {
                length += ((Payload) e.nextElement()).getPrimitive().toDerObject().encodedLength();
            }
            contentLength = length;
        }
        return contentLength;
    }

    @Override
    public int encodedLength() throws IOException {
        int length = getContentLength();
        // The total is 1 byte for the tag that encode writes, plus the bytes that LengthUtils
        // gives for the length field, plus the cached content length.
        return 1 + LengthUtils.calculateBodyLength(length) + length;
    }

    @Override
    public void encode(ASN1Output out) throws IOException {
        // The elements go through the sub-stream, while the tag and length go directly to out.
        ASN1Output dos = out.getSubStream();

        int length = getContentLength();
        // constructed SET tag
        out.write(49);
        out.writeLength(length);

        for (Enumeration e = getObjects(); e.hasMoreElements(); ) {
            dos.writeObject((Payload) e.nextElement());
        }
    }
}
