package unnamed;

/**
 * The RIPEMD digests and the RSA signatures with them (TeleTrusT arc 1.3.36.3).
 */
public interface RipemdOids {

    ObjectIdentifier ripemd160Oid = new ObjectIdentifier("1.3.36.3.2.1");

    ObjectIdentifier ripemd128Oid = new ObjectIdentifier("1.3.36.3.2.2");

    ObjectIdentifier ripemd256Oid = new ObjectIdentifier("1.3.36.3.2.3");

    ObjectIdentifier ripemdKey1 = new ObjectIdentifier("1.3.36.3.3.1.3");

    ObjectIdentifier ripemdKey2 = new ObjectIdentifier("1.3.36.3.3.1.2");

    ObjectIdentifier ripemdKey3 = new ObjectIdentifier("1.3.36.3.3.1.4");
}
