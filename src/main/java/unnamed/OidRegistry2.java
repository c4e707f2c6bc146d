/*
 * Object identifier constants for four consecutive arcs under one shared prefix, created once when
 * the interface loads.
 */
package unnamed;

public interface OidRegistry2 {

    ObjectIdentifier FIRST_OID = new ObjectIdentifier("0.4.0.1862.1.1");

    ObjectIdentifier SECOND_OID = new ObjectIdentifier("0.4.0.1862.1.2");

    ObjectIdentifier THIRD_OID = new ObjectIdentifier("0.4.0.1862.1.3");

    ObjectIdentifier FOURTH_OID = new ObjectIdentifier("0.4.0.1862.1.4");

}
