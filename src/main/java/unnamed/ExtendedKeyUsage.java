/*
 * Decodes a certificate's extended key usage SEQUENCE into a set of purpose identifiers that can
 * be checked by membership, and keeps the original sequence to encode back.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

/**
 * The extended key usage extension: a SEQUENCE of key purpose identifiers.
 */
public class ExtendedKeyUsage extends Asn1Encodable {

    public final ASN1Sequence seq;
    public final Set<ObjectIdentifier> usages = new HashSet<>();

    public ExtendedKeyUsage(ASN1Sequence seq) {
        this.seq = seq;
        // Each element becomes an identifier in the set, so a repeated purpose counts once.
        for (int i = 0; i != seq.size(); i++) {
            usages.add(ObjectIdentifier.getInstance(seq.getObjectAt(i)));
        }
    }

    /**
     * Returns null for null and the same object when it is already decoded; anything else is read
     * as a sequence.
     */
    public static ExtendedKeyUsage getInstance(Object obj) {
        if (obj == null || obj instanceof ExtendedKeyUsage) {
            return (ExtendedKeyUsage) obj;
        }
        return new ExtendedKeyUsage(ASN1Sequence.getInstance(obj));
    }

    public boolean hasKeyPurposeId(ObjectIdentifier keyPurposeId) {
        return usages.contains(keyPurposeId);
    }

    @Override
    public Asn1Object getPrimitive() {
        return seq;
    }
}
