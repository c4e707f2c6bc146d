package unnamed;

/**
 * A schema element loaded from a class (a comparator, normalizer or syntax checker) that works on
 * values of type T.
 */
public abstract class RecordDescriptor<T> extends BaseTextRecord {

    private static final long serialVersionUID = 1L;

    public RecordDescriptor(RequestSource source, String oid) {
        super(source, oid);
    }
}
