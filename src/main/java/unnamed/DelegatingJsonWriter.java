/*
 * Implements the JsonWriter callbacks by forwarding each one, one to one, to the held Generator.
 * Structure, names, scalar values and flushing all reach it in the order they arrive. No buffering
 * or validation happens here; any nesting or ordering rules are whatever the Generator enforces.
 */
package unnamed;

import java.math.BigDecimal;
import java.math.BigInteger;

public final class DelegatingJsonWriter extends JsonWriter
{
    public final Generator generator;
    public final Sink output;
    
    /**
     * Neither argument is checked for null; a null generator makes the first write throw
     * NullPointerException.
     */
    public DelegatingJsonWriter(final Sink output, final Generator generator) {
        this.output = output;
        this.generator = generator;
    }
    
    @Override
    public void writeBigInteger(final BigInteger bigInteger) {
        this.generator.value(bigInteger);
    }
    
    @Override
    public void writeBoolean(final boolean b) {
        this.generator.value(b);
    }
    
    @Override
    public void writeDecimal(final BigDecimal bigDecimal) {
        this.generator.value(bigDecimal);
    }
    
    @Override
    public void writeDouble(final double n) {
        this.generator.value(n);
    }
    
    @Override
    public void writeEndArray() {
        this.generator.endArray();
    }
    
    @Override
    public void writeEndObject() {
        this.generator.endObject();
    }
    
    /**
     * Maps the end-of-value signal to the generator's endValue call, not to the closing of any
     * array or object.
     */
    @Override
    public void writeEndValue() {
        this.generator.endValue();
    }
    
    @Override
    public void writeFieldName(final String s) {
        this.generator.name(s);
    }
    
    @Override
    public void writeFloat(final float n) {
        this.generator.value(n);
    }
    
    @Override
    public void writeInt(final int n) {
        this.generator.value(n);
    }
    
    @Override
    public void writeLong(final long l) {
        this.generator.value(l);
    }
    
    @Override
    public void writeNull() {
        this.generator.nullValue();
    }
    
    @Override
    public void writeStartArray() {
        this.generator.beginArray();
    }
    
    @Override
    public void writeStartObject() {
        this.generator.beginObject();
    }
    
    @Override
    public void writeString(final String s) {
        this.generator.value(s);
    }
    
    /**
     * Flushing goes through the generator alone.
     */
    @Override
    public void flush() {
        this.generator.flush();
    }
}
