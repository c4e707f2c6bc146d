package unnamed;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Writes JSON text: structure, names and values, and raw text a formatter places between them.
 */
public interface Generator {

    void writeRawPrepared(PreparedString text);

    void writeRawChar(char c);

    void writeRawString(String text);

    void beginObject();

    void endObject();

    void beginArray();

    void endArray();

    void name(String name);

    void value(String value);

    void value(boolean value);

    void value(long value);

    void value(double value);

    void value(BigInteger value);

    void value(BigDecimal value);

    void nullValue();

    void endValue();

    void flush();
}
