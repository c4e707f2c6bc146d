/*
 * Interface fields, which are implicitly public static final, gather object identifiers: ten
 * aliases of PkcsOids constants, plus pkixAccessOid built from a dotted string and two identifiers
 * derived from it with branch and the suffixes "2" and "4".
 */
package unnamed;

public interface OidRegistry {

  ObjectIdentifier firstOid = PkcsOids.pkcs7Arc1;
  ObjectIdentifier secondOid = PkcsOids.pkcs7Arc2;
  ObjectIdentifier thirdOid = PkcsOids.pkcs7Arc3;
  ObjectIdentifier fourthOid = PkcsOids.pkcs7Arc4;
  ObjectIdentifier fifthOid = PkcsOids.pkcs7Arc5;
  ObjectIdentifier sixthOid = PkcsOids.pkcs7Arc6;
  ObjectIdentifier seventhOid = PkcsOids.smimeArc1Arc2;
  ObjectIdentifier eighthOid = PkcsOids.smimeArc1Arc9;
  ObjectIdentifier ninthOid = PkcsOids.smimeArc1Arc23;
  ObjectIdentifier tenthOid = PkcsOids.smimeArc1Arc31;
  ObjectIdentifier pkixAccessOid = new ObjectIdentifier("1.3.6.1.5.5.7.16");
  ObjectIdentifier pkixAccessOcspOid = pkixAccessOid.branch("2");
  ObjectIdentifier pkixAccessCaIssuersOid = pkixAccessOid.branch("4");
}
