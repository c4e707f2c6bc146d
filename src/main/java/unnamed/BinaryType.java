package unnamed;

/**
 * The wire types of the binary protocol. Each constant keeps its protocol value, which is what goes
 * on the wire; reordering the constants does not change it.
 */
public enum BinaryType {
    BT_STOP(0),
    BT_STOP_BASE(1),
    BT_BOOL(2),
    BT_UINT8(3),
    BT_UINT16(4),
    BT_UINT32(5),
    BT_UINT64(6),
    BT_FLOAT(7),
    BT_DOUBLE(8),
    BT_STRING(9),
    BT_STRUCT(10),
    BT_LIST(11),
    BT_SET(12),
    BT_MAP(13),
    BT_INT8(14),
    BT_INT16(15),
    BT_INT32(16),
    BT_INT64(17),
    BT_WSTRING(18),
    BT_UNAVAILABLE(127);

    private final int value;

    BinaryType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Unknown values throw, so a corrupt stream fails where it goes wrong.
     */
    public static BinaryType fromValue(int value) {
        for (BinaryType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown type: " + value);
    }
}
