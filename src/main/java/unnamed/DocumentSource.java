package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

/**
 * Reads the objects of an encoding one at a time, handing out constructed ones as parsers
 * (sequence, set, tagged object, octet string) that read their own contents in turn.
 */
public class DocumentSource {

    public Asn1InputStream input;
    public Enumeration elements;

    public DocumentSource(InputStream in) {
        this.input = in instanceof Asn1InputStream ? (Asn1InputStream) in : new Asn1InputStream(in);
    }

    public DocumentSource(byte[] encoding) {
        this.input = new Asn1InputStream(encoding);
    }

    /**
     * Reads the elements of an already decoded sequence or set.
     */
    public DocumentSource(Enumeration elements) {
        this.elements = elements;
    }

    /**
     * The parser form of an object: sequences, sets, tagged objects and octet strings are read
     * through parsers; other objects stand for themselves.
     */
    public static Payload toParser(Asn1Object o) {
        if (o instanceof ASN1Sequence) {
            return new DocumentAdapter(new DocumentSource(((ASN1Sequence) o).getObjects()));
        }
        if (o instanceof ASN1Set) {
            return new ResponseReader(new DocumentSource(((ASN1Set) o).getObjects()));
        }
        if (o instanceof IssuerSerialObject) {
            return new StreamByteSource(new InputBuffer(((IssuerSerialObject) o).getOctets()));
        }
        return o;
    }

    public Asn1Object readPrimitive() throws IOException {
        if (elements != null) {
            return elements.hasMoreElements() ? ((Payload) elements.nextElement()).getPrimitive() : null;
        }
        return input.readObject();
    }

    /**
     * The next object in its parser form, or null at the end.
     */
    public Payload readObject() throws IOException {
        Asn1Object o = readPrimitive();
        return o == null ? null : toParser(o);
    }

    /**
     * All remaining objects, fully loaded.
     */
    public ASN1EncodableVector readElements() throws IOException {
        ASN1EncodableVector v = new ASN1EncodableVector();
        Asn1Object o;
        while ((o = readPrimitive()) != null) {
            v.add(o);
        }
        return v;
    }
}
