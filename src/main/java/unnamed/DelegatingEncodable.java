/*
 * Wraps a RenameRequest so that getters and setters go to the delegate, while this class computes
 * and writes its binary form. computeLength must run before encode, because encode writes the
 * length field that computeLength stores; without that call it writes the default 0. Setters
 * return this wrapper so chained calls keep using it.
 */
package unnamed;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class DelegatingEncodable extends DelegatingWrapper<RenameRequest> implements RenameRequest {

  /**
   * Content length without the outer tag and length bytes, set by computeLength and read by
   * encode.
   */
  public int length;

  public DelegatingEncodable(Codec client, RenameRequest delegate) {
    super(client, delegate);
  }

  @Override
  public RenameRequest setName(AttributeType type) {
    getDelegate().setName(type);

    return this;
  }

  @Override
  public RenameRequest setHumanReadable(boolean humanReadable) {
    getDelegate().setHumanReadable(humanReadable);

    return this;
  }

  /**
   * Returns the Relative Distinguished Name (RDN) of this entry.
   *
   * @return the Relative Distinguished Name (RDN) of this entry.
   */
  @Override
  public Rdn getRdn() {
    return getDelegate().getRdn();
  }

  @Override
  public RenameRequest setObjectClass(AttributeType objectClass) {
    getDelegate().setObjectClass(objectClass);

    return this;
  }

  @Override
  public RenameRequest withProperty(CriticalMessage message) {
    return (RenameRequest) super.withProperty(message);
  }

  @Override
  public AttributeType getName() {
    return getDelegate().getName();
  }

  @Override
  public AttributeType getObjectClass() {
    return getDelegate().getObjectClass();
  }

  @Override
  public boolean isHumanReadable() {
    return getDelegate().isHumanReadable();
  }

  @Override
  public RenameRequest setRdn(Rdn rdn) {
    getDelegate().setRdn(rdn);

    return this;
  }

  /** {@inheritDoc} */
  @Override
  public int computeLength() {
    byte[] rdnBytes = ByteUtils2.toUtf8Bytes(getRdn().getName());
    int rdnLength = rdnBytes.length;

    // For example, a 5-byte name and a 10-byte RDN whose length fields each take 1 byte give
    // 1+1+5+1+1+10+3 = 22 before any object class.
    length =
        Tlv.encodedLength(AttributeType.byteLength(getName())) + 1 + AttributeType.byteLength(getName())
            + 1 + Tlv.encodedLength(rdnLength) + rdnLength + 3;

    // This term matches the three writes in encode: the 0x80 byte, the encoded length and the
    // value bytes.
    if (getObjectClass() != null) {
      length += Tlv.encodedLength(AttributeType.byteLength(getObjectClass())) + 1
          + AttributeType.byteLength(getObjectClass());
    }

    // The total adds one tag byte and the encoded size of length itself, so 22 content bytes with
    // a 1-byte length field give 24.
    return Tlv.encodedLength(length) + 1 + length;
  }

  /** {@inheritDoc} */
  @Override
  public ByteBuffer encode(ByteBuffer buffer) throws EncodeException {
    try {
      buffer.put((byte) 108);

      buffer.put(Tlv.encodeInt(length));

      AttributeValue2.encode(buffer, AttributeType.toBytes(getName()));

      AttributeValue2.encode(buffer, getRdn().getName());

      AttributeValue2.encode(buffer, isHumanReadable());

      if (getObjectClass() != null) {
        buffer.put((byte) 0x80);

        int valueLength = AttributeType.byteLength(getObjectClass());
        buffer.put(Tlv.encodeInt(valueLength));

        if (valueLength != 0) {
          buffer.put(AttributeType.toBytes(getObjectClass()));
        }
      }
    } catch (BufferOverflowException boe) {
      // Overflow becomes an EncodeException, and bytes put before the failure stay in the buffer
      // with its position advanced.
      throw new EncodeException(ErrorMessages.getMessage(ErrorMessages.ERR_04005), boe);
    }

    return buffer;
  }


  @Override
  public RenameRequest withFlags(int size) {
    super.withFlags(size);

    return this;
  }
}
