package unnamed;

/**
 * The kind of a record. getValue is what goes on the wire.
 */
public enum RecordType {
    NotSet(0),
    Event(1);

    private final int value;

    RecordType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static RecordType fromValue(int value) {
        for (RecordType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown record type: " + value);
    }
}
