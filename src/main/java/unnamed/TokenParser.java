package unnamed;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Reads a JSON document token by token for the Sink that made it.
 */
public abstract class TokenParser {

    public abstract Sink getSink();

    public abstract TokenType nextToken();

    public abstract TokenType getCurrentToken();

    public abstract String getCurrentName();

    public abstract String getText();

    public abstract byte getByteValue();

    public abstract short getShortValue();

    public abstract int getIntValue();

    public abstract long getLongValue();

    public abstract float getFloatValue();

    public abstract double getDoubleValue();

    public abstract BigInteger getBigIntegerValue();

    public abstract BigDecimal getDecimalValue();

    /**
     * Skips the array or object that starts at the current token.
     */
    public abstract TokenParser skipChildren();

    public abstract void close();
}
