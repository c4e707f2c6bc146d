package unnamed;

import java.io.Serializable;

/**
 * Base of duration fields of a given kind that stand for another field.
 */
public abstract class FieldException implements Serializable {

    private static final long serialVersionUID = 1L;

    public final DurationFieldType type;

    public FieldException(DurationFieldType type) {
        if (type == null) {
            throw new IllegalArgumentException("The type must not be null");
        }
        this.type = type;
    }

    public final DurationFieldType getType() {
        return type;
    }

    /** Whether the field's unit has a fixed length. */
    public abstract boolean isExact();
}
