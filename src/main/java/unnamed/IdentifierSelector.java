/*
 * Matches a certificate against a stored issuer plus serial number, or against a subject key
 * identifier when no serial number is set. match accepts either an X509Certificate, which it wraps
 * in an X509CertificateHolder, or a holder itself. Any other object, or a certificate whose
 * encoding fails, gives false. equals and hashCode use all three fields, so two selectors that
 * differ only in a field match never reads are still unequal.
 */
package unnamed;

import java.math.BigInteger;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

/**
 * Names a key-transport recipient's certificate by issuer and serial number, by subject key
 * identifier, or both.
 */
public class IdentifierSelector extends CertificateSelector {

    public final Name issuer;
    public final BigInteger serialNumber;
    public final byte[] subjectKeyId;

    public IdentifierSelector(byte[] subjectKeyId) {
        this(null, null, subjectKeyId);
    }

    public IdentifierSelector(Name issuer, BigInteger serialNumber) {
        this(issuer, serialNumber, null);
    }

    public IdentifierSelector(Name issuer, BigInteger serialNumber, byte[] subjectKeyId) {
        this.issuer = issuer;
        this.serialNumber = serialNumber;
        this.subjectKeyId = subjectKeyId;
    }

    public Name getName() {
        return issuer;
    }

    public BigInteger getSerialNumber() {
        return serialNumber;
    }

    public byte[] getKeyIdentifier() {
        return ByteArrayUtils.copyOf(subjectKeyId);
    }

    @Override
    public boolean match(Object obj) {
        X509CertificateHolder holder;
        try {
            if (obj instanceof X509Certificate) {
                holder = new X509CertificateHolder((X509Certificate) obj);
            } else if (obj instanceof X509CertificateHolder) {
                holder = (X509CertificateHolder) obj;
            } else {
                return false;
            }
        } catch (CertificateEncodingException e) {
            return false;
        }
        // A set serial number takes precedence, and the key identifier is then ignored. For
        // example, a selector built with all three fields matches by issuer and serial number
        // alone.
        if (serialNumber != null) {
            return holder.getSerialNumber().equals(serialNumber) && holder.getIssuer().equals(issuer);
        }
        // Reached only when there is no serial number, so a selector built with neither serial
        // number nor key identifier matches nothing.
        return subjectKeyId != null && ByteArrayUtils.areEqual(subjectKeyId, holder.getSubjectKeyIdentifier());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IdentifierSelector)) {
            return false;
        }
        IdentifierSelector other = (IdentifierSelector) o;
        return ByteArrayUtils.areEqual(subjectKeyId, other.subjectKeyId)
                && (serialNumber == null ? other.serialNumber == null : serialNumber.equals(other.serialNumber))
                && (issuer == null ? other.issuer == null : issuer.equals(other.issuer));
    }

    @Override
    public int hashCode() {
        // The fields are combined with XOR. A null serial number or issuer adds nothing, which
        // fits equals treating two nulls as equal.
        int code = ByteArrayUtils.hashCode(subjectKeyId);
        if (serialNumber != null) {
            code ^= serialNumber.hashCode();
        }
        if (issuer != null) {
            code ^= issuer.hashCode();
        }
        return code;
    }
}
