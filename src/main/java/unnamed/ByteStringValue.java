package unnamed;

import java.util.Arrays;

/**
 * Represents a CBOR byte string value
 */
public final class ByteStringValue extends RankedKey {
  public final ByteSequence value;

  /**
   * Creates a byte string value.
   */
  public ByteStringValue(final ByteSequence value) {
    this.value = value;
  }


  /** {@inheritDoc} */
  @Override
  public int rank() {
    // 64 is the initial byte of the CBOR byte string major type
    return RankedKey.rankOf((byte) 64);
  }

  /**
   * Orders by rank, then by length with shorter first, then byte by byte. A 2-byte string sorts
   * before any 3-byte string, whatever its content.
   */
  @Override
  public int compareTo(final Object object) {

    //Compare priority values to see if they are the same.
    final int priority = ((RankedKey) object).rank();
    if (RankedKey.rankOf((byte) 64) != priority) {
      return RankedKey.rankOf((byte) 64) - ((RankedKey) object).rank();
    }

    //Compare lengths of byte strings
    final int length = (this.value.size());
    // Equal rank is taken to mean the other object is a ByteStringValue. Otherwise this cast
    // throws ClassCastException.
    final int otherlength = (((ByteStringValue) object).value.size());
    if (length != otherlength) {
      return (length - otherlength);
    }

    //Compare string content on a serial byte by byte basis.
    final byte[] thisbytes = value.toByteArray();
    final byte[] otherbytes = ((ByteStringValue) object).value.toByteArray();
    return ComparatorHolder.comparator.compare(thisbytes, otherbytes);
  } //compareTo


  @Override
  public boolean equals(final Object object) {
    if (this == object) {
      return true;
    }
    if (object == null) {
      return false;
    }
    if (getClass() != object.getClass()) {
      return false;
    }

    final ByteStringValue byteStringValue = (ByteStringValue) object;
    // Equality compares only the bytes. hashCode adds the constant rank, so equal values still
    // hash alike.
    return value.equals(byteStringValue.value);
  }


  /** {@inheritDoc} */
  @Override
  public int hashCode() {
    return Arrays.hashCode(new Object[] { RankedKey.rankOf((byte) 64), value });
  }


  /**
   * @return the byte string value
   */
  public ByteSequence getValue() {
    return value;
  }

  @Override
  public String toString() {
    final byte[] localValue = value.toByteArray();  //get a byte array from the value
    // The hex text of the bytes is wrapped in h'...'.
    return "h'"
        + Encoder.hex().lowerCase().encode(localValue, 0, localValue.length)
        + "'";
  }

}
