/*
 * Declares object identifier constants as interface fields, so each is public, static and final
 * and is built once when the interface is initialized.
 */
package unnamed;

/** Common OIW object identifiers. */
public interface OiwObjectIdentifiers {
  /**
   * Identifiers under the OIW security algorithms arc 1.3.14.3.2.
   */
  ObjectIdentifier oiwOid2 = new ObjectIdentifier("1.3.14.3.2.2");

  /**
   * The last arc of each value under 1.3.14.3.2 matches the number in its field name; for example,
   * oiwOid26 holds 1.3.14.3.2.26.
   */
  ObjectIdentifier oiwOid3 = new ObjectIdentifier("1.3.14.3.2.3");

  ObjectIdentifier oiwOid4 = new ObjectIdentifier("1.3.14.3.2.4");

  ObjectIdentifier oiwOid6 = new ObjectIdentifier("1.3.14.3.2.6");

  ObjectIdentifier oiwOid7 = new ObjectIdentifier("1.3.14.3.2.7");

  ObjectIdentifier oiwOid8 = new ObjectIdentifier("1.3.14.3.2.8");

  ObjectIdentifier oiwOid9 = new ObjectIdentifier("1.3.14.3.2.9");

  ObjectIdentifier oiwOid17 = new ObjectIdentifier("1.3.14.3.2.17");

  ObjectIdentifier oiwOid26 = new ObjectIdentifier("1.3.14.3.2.26");

  ObjectIdentifier oiwOid27 = new ObjectIdentifier("1.3.14.3.2.27");

  ObjectIdentifier oiwOid29 = new ObjectIdentifier("1.3.14.3.2.29");

  /**
   * Identifier 1.3.14.7.2.1.1.
   */
  ObjectIdentifier secOid1 = new ObjectIdentifier("1.3.14.7.2.1.1");
}
