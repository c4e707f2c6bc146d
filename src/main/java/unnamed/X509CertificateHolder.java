/*
 * Parses a DER-encoded certificate once, at construction, into an X509CertificateStructure and
 * keeps both the bytes and the parsed form. The getters read issuer, subject, serial number and
 * subject key identifier from the TBS part of that parsed form. A top-level sequence of the wrong
 * size throws during parsing, and each constructor turns its parse errors into its own checked
 * exception. Equality and hash code look only at the encoded bytes.
 */
package unnamed;

import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

/**
 * A certificate in its encoded form, with the fields CMS needs to name it: issuer, serial
 * number, subject key identifier.
 */
public class X509CertificateHolder {

    public static final ObjectIdentifier SUBJECT_KEY_IDENTIFIER = new ObjectIdentifier("2.5.29.14");

    public final byte[] encoded;
    public final X509CertificateStructure certificate;

    public X509CertificateHolder(byte[] encoded) throws IOException {
        this.encoded = encoded;
        try {
            // IllegalArgumentException and ClassCastException from parsing are rethrown as
            // IOException, so callers handle one checked type.
            this.certificate = X509CertificateStructure.getInstance(Asn1Object.fromByteArray(encoded));
        } catch (IllegalArgumentException | ClassCastException e) {
            throw new IOException("malformed data: " + e.getMessage(), e);
        }
    }

    public X509CertificateHolder(X509Certificate cert) throws CertificateEncodingException {
        this.encoded = cert.getEncoded();
        try {
            this.certificate = X509CertificateStructure.getInstance(Asn1Object.fromByteArray(encoded));
        } catch (IOException | IllegalArgumentException e) {
            // Here parse errors become CertificateEncodingException, the only checked exception
            // this constructor declares.
            throw new CertificateEncodingException("cannot parse certificate: " + e.getMessage());
        }
    }

    public Name getIssuer() {
        return certificate.getTbsCertificate().getIssuer();
    }

    public Name getSubject() {
        return certificate.getTbsCertificate().getSubject();
    }

    public BigInteger getSerialNumber() {
        return certificate.getTbsCertificate().getSerialNumber().getValue();
    }

    /**
     * The key identifier of the subject key identifier extension, or null without one.
     */
    public byte[] getSubjectKeyIdentifier() {
        Extensions extensions = certificate.getTbsCertificate().getExtensions();
        if (extensions == null) {
            return null;
        }
        IssuerSerialObject value = extensions.getExtensionValue(SUBJECT_KEY_IDENTIFIER);
        // The extension value's octets are parsed again with IssuerSerialObject.getInstance, and
        // the octets of that inner object are returned as the identifier.
        return value == null ? null : IssuerSerialObject.getInstance(value.getOctets()).getOctets();
    }

    public X509CertificateStructure toASN1Structure() {
        return certificate;
    }

    public byte[] getEncoded() {
        // A copy, so a caller's changes do not reach the bytes that equals and hashCode rely on.
        return encoded.clone();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof X509CertificateHolder && ByteArrayUtils.areEqual(encoded, ((X509CertificateHolder) o).encoded);
    }

    @Override
    public int hashCode() {
        return ByteArrayUtils.hashCode(encoded);
    }
}
