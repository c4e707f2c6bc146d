package unnamed;

/**
 * Reserves a range in a byte sequence at a fixed offset, used to read or
 * write a <code>short</code> value.
 */
public class OffsetShort {

  // Field
  public final int offset;

  // Value field
  public short value;

  public OffsetShort(int offset) {
    // Only negative offsets are rejected. No array is given here, so an upper bound cannot be
    // checked.
    if(offset < 0) {
      throw new ArrayIndexOutOfBoundsException("Illegal offset: " + offset);
    }
    this.offset = offset;
  }

  public OffsetShort(int offset, byte[] bytes) {
    this(offset);
    readFrom(bytes);
  }

  public OffsetShort(int offset, short value, byte[] bytes) {
    this(offset);
    setValue(value, bytes);
  }

  /**
   * Gets this offset value.
   */
  public short getValue() {
    return value;
  }

  /**
   * Sets the value of this offset and write the value to the byte array
   *
   * @param b Offset value.
   */
  public void setValue(short b, byte[] bytes) {
    // The field is set before writing, so the new value is kept even if writeTo throws.
    value = b;
    writeTo(bytes);
  }

  /**
   * Reads the value of this offset from the byte array.
   */
  public void readFrom(byte[] bytes) {
    value = ByteUtils.readShort(bytes, offset);
  }

  /**
   * Writes the offset value to the byte array.
   */
  public void writeTo(byte[] bytes) {
    ByteUtils.writeShort(bytes, offset, value);
  }

  /**
   * Returns offset value as a string.
   */
  @Override
  public String toString() {
    return String.valueOf(value);
  }
}
