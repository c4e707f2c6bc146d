/*
 * Wraps one CMS RecipientInfo choice and decides its concrete kind only when asked. getInstance
 * wraps the primitive a Payload gives, getPayload reads the tag to choose how to parse it, and
 * getPrimitive hands back the wrapped value unchanged for encoding.
 */
package unnamed;

/**
 * RecipientInfo: a key-transport info (a plain SEQUENCE), or a key-agreement [1], KEK [2] or
 * password [3] info.
 */
public class ElementInfo extends Asn1Encodable implements Holder {

    public Payload info;

    public ElementInfo(Payload info) {
        this.info = info;
    }

    public static ElementInfo getInstance(Object o) {
        // null and an existing ElementInfo come back as they are, so calling it again on its own
        // result makes no new object.
        if (o == null || o instanceof ElementInfo) {
            return (ElementInfo) o;
        }
        if (o instanceof Payload) {
            return new ElementInfo(((Payload) o).getPrimitive());
        }
        throw new IllegalArgumentException("unknown object in factory: " + o.getClass().getName());
    }

    /**
     * The recipient info of the kind this choice holds.
     */
    public Payload getPayload() {
        if (info instanceof TaggedObject) {
            TaggedObject o = (TaggedObject) info;
            switch (o.getTagNo()) {
                case 1:
                    // false marks the tag as implicit: the SEQUENCE's own tag has been replaced by
                    // [n], so the content is read directly as a SEQUENCE.
                    return AgreementPayload.getInstance(ASN1Sequence.getInstance(o, false));
                case 2:
                    return KeyPayload.getInstance(ASN1Sequence.getInstance(o, false));
                case 3:
                    return SecretPayload.getInstance(ASN1Sequence.getInstance(o, false));
                default:
                    // Only tags 1 to 3 are known; any other tag number throws here.
                    throw new IllegalStateException("unknown tag");
            }
        }
        // An untagged value is taken as the key-transport info, the one choice written as a plain
        // SEQUENCE.
        return SignedRequest.fromObject(info);
    }

    @Override
    public Asn1Object getPrimitive() {
        return info.getPrimitive();
    }
}
