/*
 * Parses the fields of a certificate's to-be-signed ASN.1 sequence once, in the constructor, into
 * public fields. The original sequence is kept and returned as the primitive form. getInstance
 * reuses an existing instance or turns any other non-null object into a sequence first. Field
 * positions shift by one depending on whether the tagged version leads the sequence, and trailing
 * tagged items fill the unique IDs and extensions.
 */
package unnamed;

/**
 * TBSCertificate
 * <p>
 * <pre>
 *            TBSCertificate ::= SEQUENCE {
 *                 version          [ 0 ]  Version DEFAULT v1(0),
 *                 serialNumber            CertificateSerialNumber,
 *                 signature               AlgorithmIdentifier,
 *                 issuer                  Name,
 *                 validity                Validity,
 *                 subject                 Name,
 *                 subjectPublicKeyInfo    SubjectPublicKeyInfo,
 *                 extensions        [ 3 ] Extensions OPTIONAL
 *                 }
 * </pre>
 * <p>
 * Note: issuerUniqueID [ 1 ] and subjectUniqueID [ 2 ] are parsed as well.
 */
public class TbsCertificate2
        extends Asn1Encodable implements CertificateView, PkcsOids {
    public ASN1Sequence sequence;

    public Asn1Integer                version;
    public Asn1Integer                serialNumber;
    public ClientSession            signature;
    public Name               issuer;
    public TimeValue                   notBefore;
    public TimeValue                   notAfter;
    public Name               subject;
    public EncodableData subjectPublicKeyInfo;
    public DerBitString issuerUniqueId;
    public DerBitString subjectUniqueId;

    public Extensions extensions;

    /**
     * Returns obj unchanged when it is already this type, and null for null. Anything else goes
     * through ASN1Sequence.getInstance, which decides what it accepts.
     */
    public static TbsCertificate2 getInstance(
            Object obj) {
        if (obj instanceof TbsCertificate2) {
            return (TbsCertificate2) obj;
        } else if (obj != null) {
            return new TbsCertificate2(ASN1Sequence.getInstance(obj));
        }

        return null;
    }

    public TbsCertificate2(
            ASN1Sequence seq) {
        this.sequence = seq;

        // seqStart is added to each fixed index below: 0 when the tagged version is present, -1
        // when it is absent and the version defaults to 0. Example: without a version,
        // serialNumber is read at index 0 and subjectPublicKeyInfo at 5; with one, at 1 and 6.
        int seqStart = 0; // field offset

        if (seq.getObjectAt(0) instanceof TaggedObjectWrapper) {
            this.version = Asn1Integer.fromTagged((TaggedObject) seq.getObjectAt(0), true);
        } else {
            seqStart = -1;          // field absent
            this.version = new Asn1Integer(0L);
        }

        this.serialNumber = Asn1Integer.fromObject(seq.getObjectAt(seqStart + 1));

        this.signature = ClientSession.getInstance(seq.getObjectAt(seqStart + 2));
        this.issuer = Name.getInstance(seq.getObjectAt(seqStart + 3));

        //
        // before and after dates
        //
        ASN1Sequence validity = (ASN1Sequence) seq.getObjectAt(seqStart + 4);

        // Validity is a two-element sequence, with notBefore at index 0 and notAfter at index 1.
        this.notBefore = TimeValue.fromObject(validity.getObjectAt(0));
        this.notAfter = TimeValue.fromObject(validity.getObjectAt(1));

        this.subject = Name.getInstance(seq.getObjectAt(seqStart + 5));

        //
        // public key info.
        //
        this.subjectPublicKeyInfo = EncodableData.getInstance(seq.getObjectAt(seqStart + 6));

        // extras counts the items after subjectPublicKeyInfo, which are read from last to first.
        // Example: with a version present and 9 items, 9 - 6 - 1 = 2, so indices 8 and then 7 are
        // read. Each item must be a TaggedObjectWrapper or the cast throws ClassCastException.
        for (int extras = seq.size() - (seqStart + 6) - 1; extras > 0; extras--) {
            TaggedObjectWrapper extra = (TaggedObjectWrapper) seq.getObjectAt(seqStart + 6 + extras);

            // Tags 1 and 2 are read as implicitly tagged bit strings, and tag 3 goes to
            // Extensions.getInstance. Other tag numbers are ignored. If a tag repeats, the one
            // nearest the start wins because it is read last.
            switch (extra.getTagNo()) {
                case 1:
                    this.issuerUniqueId = DerBitString.fromTagged(extra, false);
                    break;
                case 2:
                    this.subjectUniqueId = DerBitString.fromTagged(extra, false);
                    break;
                case 3:
                    this.extensions = Extensions.getInstance(extra);
            }
        }
    }

    /**
     * Returns the sequence given to the constructor, not a re-encoding of the parsed fields.
     */
    @Override
    public Asn1Object getPrimitive() {
        return sequence;
    }

    public Name getSubject() {
        return subject;
    }

    public Name getIssuer() {
        return issuer;
    }

    public Asn1Integer getSerialNumber() {
        return serialNumber;
    }

    public TimeValue getNotBefore() {
        return notBefore;
    }

    public TimeValue getNotAfter() {
        return notAfter;
    }

    public EncodableData getSubjectPublicKeyInfo() {
        return subjectPublicKeyInfo;
    }

    public Extensions getExtensions() {
        return extensions;
    }
}
