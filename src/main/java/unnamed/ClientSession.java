package unnamed;

public class ClientSession extends Asn1Encodable {
    public ObjectIdentifier value;

    public Payload extra = null;

    public boolean hasExtension;

    public static ClientSession fromEncoded(TaggedObject taggedObject, boolean explicit) {
        return ClientSession.getInstance(ASN1Sequence.getInstance(taggedObject, explicit));
    }

    /**
     * Null returns null, and an existing ClientSession returns itself. An identifier or String is wrapped,
     * and anything else is read as a sequence.
     */
    public static ClientSession getInstance(Object object) {
        if (object instanceof ClientSession || object == null) {
            return (ClientSession) object;
        }

        if (object instanceof ObjectIdentifier) {
            return new ClientSession((ObjectIdentifier) object);
        }

        if (object instanceof String) {
            return new ClientSession((String) object);
        }

        return new ClientSession(ASN1Sequence.getInstance(object));
    }

    @Override
    public Asn1Object getPrimitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();

        v.add(this.value);

        // When hasExtension is set but extra is null, DerNull.EMPTY fills the second slot, so it is still
        // written.
        if (hasExtension) {
            if (this.extra != null) {
                v.add(this.extra);
            } else {
                v.add(DerNull.EMPTY);
            }
        }

        return new DerSequence(v);
    }

    public ClientSession(String s) {
        hasExtension = false;
        value = new ObjectIdentifier(s);
    }

    public ClientSession(ObjectIdentifier name) {
        hasExtension = false;

        this.value = name;
    }


    public ClientSession(ObjectIdentifier name, Payload extension) {
        hasExtension = true;

        this.value = name;
        this.extra = extension;
    }

    /**
     * Returns a new identifier built from value.getId(), never the held instance.
     */
    public ObjectIdentifier copyName() {
        return new ObjectIdentifier(this.value.getId());
    }


    public ClientSession(ASN1Sequence seq) {
        hasExtension = false;

        // Accepts only one or two elements. A second element becomes the extension and sets
        // hasExtension.
        if (seq.size() < 1 || seq.size() > 2) {
            throw new IllegalArgumentException("Bad sequence size: " + seq.size());
        }

        value = ObjectIdentifier.getInstance(seq.getObjectAt(0));


        if (seq.size() == 2) {
            hasExtension = true;
            this.extra = seq.getObjectAt(1);
        } else {
            this.extra = null;
        }
    }

    public ObjectIdentifier getName() {
        return value;
    }

    public Payload getExtension() {
        return extra;
    }

}
