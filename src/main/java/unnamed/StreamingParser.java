package unnamed;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Reads a JSON document token by token; the value getters read the current token.
 */
public interface StreamingParser {

    JsonToken nextToken();

    JsonToken getCurrentToken();

    String getCurrentName();

    String getText();

    byte getByteValue();

    short getShortValue();

    int getIntValue();

    long getLongValue();

    float getFloatValue();

    double getDoubleValue();

    BigInteger getBigIntegerValue();

    BigDecimal getDecimalValue();

    void skipChildren();

    void close();
}
