package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The extensions of a certificate, in order, each with its criticality and its value octets.
 * <pre>
 * Extension ::= SEQUENCE {
 *     extnID OBJECT IDENTIFIER,
 *     critical BOOLEAN DEFAULT FALSE,
 *     extnValue OCTET STRING }
 * </pre>
 */
public class Extensions extends Asn1Encodable {

    public ASN1Sequence sequence;
    public final Map<ObjectIdentifier, IssuerSerialObject> values = new LinkedHashMap<>();

    public Extensions(ASN1Sequence seq) {
        this.sequence = seq;
        for (int i = 0; i != seq.size(); i++) {
            ASN1Sequence extension = ASN1Sequence.getInstance(seq.getObjectAt(i));
            ObjectIdentifier id = ObjectIdentifier.getInstance(extension.getObjectAt(0));
            values.put(id, IssuerSerialObject.getInstance(extension.getObjectAt(extension.size() - 1)));
        }
    }

    /**
     * Extensions sit explicitly tagged ([3]) in a certificate.
     */
    public static Extensions getInstance(TaggedObject obj) {
        return getInstance(ASN1Sequence.getInstance(obj, true));
    }

    public static Extensions getInstance(Object obj) {
        if (obj == null || obj instanceof Extensions) {
            return (Extensions) obj;
        }
        if (obj instanceof TaggedObject) {
            return getInstance((TaggedObject) obj);
        }
        return new Extensions(ASN1Sequence.getInstance(obj));
    }

    /**
     * The value octets of an extension, or null when the certificate has none of that type.
     */
    public IssuerSerialObject getExtensionValue(ObjectIdentifier id) {
        return values.get(id);
    }

    @Override
    public Asn1Object getPrimitive() {
        return sequence;
    }
}
