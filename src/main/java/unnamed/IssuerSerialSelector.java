/*
 * Matches objects by issuer and serial number or by subject key identifier, leaving the test
 * itself to an IdentifierSelector built from those three values.
 */
package unnamed;

import java.math.BigInteger;

/**
 * Selects certificate holders by issuer and serial number, or by subject key identifier.
 */
public class IssuerSerialSelector implements Filter3 {

    public final IdentifierSelector id;

    public IssuerSerialSelector(Name issuer, BigInteger serialNumber, byte[] subjectKeyId) {
        this.id = new IdentifierSelector(issuer, serialNumber, subjectKeyId);
    }

    @Override
    public boolean accept(Object obj) {
        return id.match(obj);
    }

    @Override
    public Object clone() {
        // The copy gets its own IdentifierSelector, built from the same three values.
        return new IssuerSerialSelector(id.issuer, id.serialNumber, id.subjectKeyId);
    }

    @Override
    public boolean equals(Object o) {
        // Equality is delegated to the identifier selectors, just as hashCode is, which keeps the
        // two consistent.
        return o instanceof IssuerSerialSelector && id.equals(((IssuerSerialSelector) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
