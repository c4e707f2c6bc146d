/*
 * Builds DER sequences and sets from encodable vectors, and returns one shared empty instance of
 * each when a vector has no elements.
 */
package unnamed;

public class ValueProviders {

    public static final ASN1Sequence EMPTY_FIRST = new DerSequence();
    public static final ASN1Set      EMPTY_SECOND = new DerSet();


    public static ASN1Sequence firstFor(ASN1EncodableVector v) {
        return ((v.size() < 1) ? EMPTY_FIRST : new DerSequence(v));
    }


    public static ASN1Set secondFor(ASN1EncodableVector v) {
        return ((v.size() < 1) ? EMPTY_SECOND : new DerSet(v, false));
    }


}
