package unnamed;

/**
 * This file defines long value type
 */
public class LongValueType extends SerializerBase implements ChronologyProvider {

    /**
     * A single shared instance that reports Long as its handled type.
     */
    public static final LongValueType INSTANCE = new LongValueType();

    @Override
    public Class<?> getSupportedType() {
        return Long.class;
    }
}
