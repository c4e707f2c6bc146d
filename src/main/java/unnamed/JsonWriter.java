package unnamed;

import java.math.BigDecimal;
import java.math.BigInteger;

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
}
