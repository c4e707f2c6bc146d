package unnamed;

/**
 * Anything that can be written as ASN.1: it hands out its primitive form.
 */
public interface Payload {
    Asn1Object getPrimitive();
}
