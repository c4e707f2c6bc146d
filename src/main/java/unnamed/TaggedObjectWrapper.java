package unnamed;

/**
 * A tagged object in DER form.
 */
public class TaggedObjectWrapper extends TaggedObject {

    public TaggedObjectWrapper(boolean explicit, int tagNo, Payload obj) {
        super(explicit, tagNo, obj);
    }

    /**
     * Explicitly tagged.
     */
    public TaggedObjectWrapper(int tagNo, Payload obj) {
        super(true, tagNo, obj);
    }
}
