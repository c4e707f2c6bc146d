/*
 * Adapts a StreamingParser to the TokenParser API. Each read, value getter and close call is
 * forwarded to the wrapped parser, and the sink it was built with is kept. Only token types are
 * translated, through Sink.convertToken, so both the current and the next token come back as this
 * API's TokenType. Values, names and text pass through unchanged.
 */
package unnamed;

import java.math.BigDecimal;
import java.math.BigInteger;

public final class JsonTokenDelegate extends TokenParser {
    public final Sink sink;
    public final StreamingParser parser;

    public JsonTokenDelegate(Sink sink, StreamingParser parser) {
        super();
        this.sink = sink;
        this.parser = parser;
    }

    @Override
    public Sink getSink() {
        return this.sink;
    }

    @Override
    public void close() {
        this.parser.close();
    }

    @Override
    public BigInteger getBigIntegerValue() {
        return this.parser.getBigIntegerValue();
    }

    @Override
    public byte getByteValue() {
        return this.parser.getByteValue();
    }

    @Override
    public String getCurrentName() {
        return this.parser.getCurrentName();
    }

    @Override
    public TokenType getCurrentToken() {
        return Sink.convertToken(this.parser.getCurrentToken());
    }

    @Override
    public BigDecimal getDecimalValue() {
        return this.parser.getDecimalValue();
    }

    @Override
    public double getDoubleValue() {
        return this.parser.getDoubleValue();
    }

    @Override
    public float getFloatValue() {
        return this.parser.getFloatValue();
    }

    @Override
    public int getIntValue() {
        return this.parser.getIntValue();
    }

    @Override
    public long getLongValue() {
        return this.parser.getLongValue();
    }

    @Override
    public short getShortValue() {
        return this.parser.getShortValue();
    }

    @Override
    public String getText() {
        return this.parser.getText();
    }

    @Override
    public TokenType nextToken() {
        return Sink.convertToken(this.parser.nextToken());
    }

    /**
     * Skips the children of the current token in the wrapped parser and returns this adapter
     * rather than the parser, so chained calls stay on the TokenParser API.
     */
    @Override
    public TokenParser skipChildren() {
        this.parser.skipChildren();
        return this;
    }
}
