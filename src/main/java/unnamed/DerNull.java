package unnamed;

import java.io.IOException;

/**
 * The ASN.1 NULL; EMPTY is its one instance, used where an algorithm has absent parameters.
 */
public class DerNull extends Asn1Object {

    public static final DerNull EMPTY = new DerNull();

    @Override
    public void encode(ASN1Output out) throws IOException {
        // 5 is the universal tag of NULL
        out.writeEncoded(5, new byte[0]);
    }

    @Override
    public int encodedLength() {
        return 2;
    }

    @Override
    public boolean asn1Equals(Asn1Object o) {
        return o instanceof DerNull;
    }

    @Override
    public int hashCode() {
        return -1;
    }

    @Override
    public boolean isConstructed() {
        return false;
    }

    @Override
    public String toString() {
        return "NULL";
    }
}
