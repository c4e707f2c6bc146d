package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A context-specific tagged object, [tagNo] EXPLICIT or IMPLICIT around one object. Read back
 * from a stream, it also serves as its own parser.
 */
public abstract class TaggedObject extends Asn1Object implements ChunkReader {

    public final int tagNo;
    public final boolean explicit;
    public final Payload obj;

    public TaggedObject(boolean explicit, int tagNo, Payload obj) {
        this.explicit = explicit;
        this.tagNo = tagNo;
        this.obj = obj;
    }

    public static TaggedObject getInstance(Object obj) {
        if (obj == null || obj instanceof TaggedObject) {
            return (TaggedObject) obj;
        }
        if (obj instanceof Payload && ((Payload) obj).getPrimitive() instanceof TaggedObject) {
            return (TaggedObject) ((Payload) obj).getPrimitive();
        }
        if (obj instanceof byte[]) {
            try {
                return getInstance(fromByteArray((byte[]) obj));
            } catch (IOException e) {
                throw new IllegalArgumentException("failed to construct tagged object from byte[]: " + e.getMessage());
            }
        }
        throw new IllegalArgumentException("unknown object in getInstance: " + obj.getClass().getName());
    }

    public int getTagNo() {
        return tagNo;
    }

    public boolean isExplicit() {
        return explicit;
    }

    /**
     * The tagged object; for implicit tagging read from a stream, the contents as they were
     * read (an octet string for primitive contents, a sequence for constructed ones).
     */
    public Asn1Object getObject() {
        return obj.getPrimitive();
    }

    /**
     * The tag number, as the parser form reports it.
     */
    @Override
    public int size() {
        return tagNo;
    }

    /**
     * A parser for the tagged contents: the object itself when explicit, else the contents read
     * as the given universal tag.
     */
    @Override
    public Payload readChunk(int tag, boolean isExplicit) throws IOException {
        if (isExplicit) {
            if (!explicit) {
                throw new IOException("explicit tags not used");
            }
            return DocumentSource.toParser(getObject());
        }
        switch (tag) {
            case 0x10:
                return DocumentSource.toParser(ASN1Sequence.getInstance(this, false));
            case 0x11:
                return DocumentSource.toParser(ASN1Set.getInstance(this, false));
            case 0x04:
                return DocumentSource.toParser(IssuerSerialObject.getInstance(this, false));
            default:
                throw new IOException("implicit tagging not implemented for tag: " + tag);
        }
    }

    @Override
    public Asn1Object fetch() {
        return this;
    }

    @Override
    public void encode(ASN1Output out) throws IOException {
        Asn1Object inner = getObject();
        ASN1Output sub = out.getSubStream();
        if (explicit) {
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            ASN1Output contents = sub instanceof DerOutput ? new DerOutput(bOut) : new DlOutput(bOut);
            contents.writeObject(inner);
            // 0xA0: context-specific class with the constructed bit
            out.writeEncoded(0xA0, tagNo, bOut.toByteArray());
        } else {
            // Implicit: the inner encoding with its own identifier replaced by this tag.
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            (sub instanceof DerOutput ? new DerOutput(bOut) : new DlOutput(bOut)).writeObject(inner);
            byte[] encoding = bOut.toByteArray();
            int pos = 1;
            if ((encoding[0] & 0x1f) == 0x1f) {
                while ((encoding[pos++] & 0x80) != 0) {
                    // high tag number octets
                }
            }
            int lengthOctet = encoding[pos++] & 0xff;
            if (lengthOctet > 0x80) {
                pos += lengthOctet & 0x7f;
            }
            byte[] body = new byte[encoding.length - pos];
            System.arraycopy(encoding, pos, body, 0, body.length);
            out.writeEncoded(inner.isConstructed() ? 0xA0 : 0x80, tagNo, body);
        }
    }

    @Override
    public int encodedLength() throws IOException {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        encode(new DerOutput(bOut));
        return bOut.size();
    }

    @Override
    public Asn1Object toDerObject() {
        return this instanceof TaggedObjectWrapper ? this : new TaggedObjectWrapper(explicit, tagNo, obj);
    }

    @Override
    public boolean asn1Equals(Asn1Object o) {
        if (!(o instanceof TaggedObject)) {
            return false;
        }
        TaggedObject other = (TaggedObject) o;
        return tagNo == other.tagNo && explicit == other.explicit && getObject().asn1Equals(other.getObject());
    }

    @Override
    public int hashCode() {
        return tagNo ^ (explicit ? 0x0F : 0xF0) ^ getObject().hashCode();
    }

    @Override
    public boolean isConstructed() {
        return explicit || getObject().isConstructed();
    }

    @Override
    public String toString() {
        return "[" + tagNo + "]" + obj;
    }
}
