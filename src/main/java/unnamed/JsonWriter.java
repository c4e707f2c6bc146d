/*
 * Declares the token-level operations that a concrete JSON writer supplies and builds writeValue
 * on top of them. writeValue walks any Java value and emits the matching tokens, recursing into
 * map values, elements and fields. Objects are written as a start token, a field name before each
 * value, and an end token; arrays as a start token, the values, and an end token.
 */
package unnamed;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Map;

/**
 * Writes a JSON document one token at a time.
 */
public abstract class JsonWriter {

    public abstract void writeStartObject();

    public abstract void writeEndObject();

    public abstract void writeStartArray();

    public abstract void writeEndArray();

    public abstract void writeFieldName(String name);

    public abstract void writeString(String value);

    public abstract void writeBoolean(boolean value);

    public abstract void writeInt(int value);

    public abstract void writeLong(long value);

    public abstract void writeFloat(float value);

    public abstract void writeDouble(double value);

    public abstract void writeBigInteger(BigInteger value);

    public abstract void writeDecimal(BigDecimal value);

    public abstract void writeNull();

    public abstract void writeEndValue();

    public abstract void flush();

    /**
     * Writes a value whole: null, strings, numbers and booleans as they are; maps as objects
     * (keys as their strings); collections and arrays as arrays; enums by name; any other object
     * as an object of its public fields.
     */
    public void writeValue(Object value) {
        // The checks run in order and the first match wins, so a Character goes out as a
        // one-character string, and Short and Byte are widened to int.
        if (value == null) {
            writeNull();
        } else if (value instanceof String || value instanceof Character) {
            writeString(value.toString());
        } else if (value instanceof Boolean) {
            writeBoolean((Boolean) value);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            writeInt(((Number) value).intValue());
        } else if (value instanceof Long) {
            writeLong((Long) value);
        } else if (value instanceof Float) {
            writeFloat((Float) value);
        } else if (value instanceof Double) {
            writeDouble((Double) value);
        } else if (value instanceof BigInteger) {
            writeBigInteger((BigInteger) value);
        } else if (value instanceof BigDecimal) {
            writeDecimal((BigDecimal) value);
        } else if (value instanceof Enum) {
            // Enums are written by name, not by any fields they have.
            writeString(((Enum<?>) value).name());
        } else if (value instanceof Map) {
            writeStartObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys of any type become their String.valueOf form, so a null key is written as
                // the name "null".
                writeFieldName(String.valueOf(entry.getKey()));
                writeValue(entry.getValue());
            }
            writeEndObject();
        } else if (value instanceof Iterable) {
            writeStartArray();
            for (Object item : (Iterable<?>) value) {
                writeValue(item);
            }
            writeEndArray();
        } else if (value.getClass().isArray()) {
            writeStartArray();
            // Reflection reads primitive arrays too, boxing each element so that it goes through
            // the number and boolean cases above.
            for (int i = 0; i < Array.getLength(value); i++) {
                writeValue(Array.get(value, i));
            }
            writeEndArray();
        } else {
            writeStartObject();
            // getFields gives only public fields, inherited ones included. Static fields are
            // skipped so that only instance state is written, in whatever order reflection
            // reports.
            for (Field field : value.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    writeFieldName(field.getName());
                    try {
                        writeValue(field.get(value));
                    } catch (IllegalAccessException e) {
                        // The checked reflection failure is rethrown unchecked, so writeValue
                        // declares no exception.
                        throw new IllegalStateException(e);
                    }
                }
            }
            writeEndObject();
        }
    }
}
