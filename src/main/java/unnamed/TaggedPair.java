/*
 * Wraps a two-element ASN.1 sequence, with element 0 parsed as the identifier and element 1 kept
 * as the payload; getPrimitive writes them back in that order as a DER sequence.
 */
package unnamed;

public class TaggedPair extends Asn1Encodable {

  public ClientSession identifier;
  public Payload payload;

  public TaggedPair(ASN1Sequence sequence) {
    this.identifier = ClientSession.getInstance(sequence.getObjectAt(0));
    this.payload = sequence.getObjectAt(1);
  }

  public static TaggedPair fromTagged(TaggedObject tagged, boolean exp) {
    return fromObject(ASN1Sequence.getInstance(tagged, exp));
  }

  /**
   * Returns an existing instance unchanged, parses anything else as a sequence, and maps null to
   * null.
   */
  public static TaggedPair fromObject(Object obj) {
    if (obj instanceof TaggedPair) {
      return (TaggedPair) obj;
    }

    if (obj != null) {
      return new TaggedPair(ASN1Sequence.getInstance(obj));
    }

    return null;
  }

  @Override
  public Asn1Object getPrimitive() {
    ASN1EncodableVector vec = new ASN1EncodableVector();
    vec.add(identifier);
    vec.add(payload);
    return new DerSequence(vec);
  }

  public Payload getPayload() {
    return payload;
  }
}
