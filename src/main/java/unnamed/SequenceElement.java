package unnamed;

import java.nio.ByteBuffer;

/**
 * Wraps a ContactSyncData and encodes its flags, count and payload as a sequence.
 */
public class SequenceElement extends ExtensionWrapper<ContactSyncData> implements ContactSyncData {

  public static final SequenceDecoder decoder = new SequenceDecoder();
  public int valueLength;

  public SequenceElement(Codec codec) {
    super(codec, new DirSyncControl());
  }

  public SequenceElement(Codec codec, ContactSyncData flagWrapper) {
    super(codec, flagWrapper);
  }

  @Override
  public int getCount() {
    return getInner().getCount();
  }

  @Override
  public void setCount(int count) {
    getInner().setCount(count);
  }

  @Override
  public int getFlags() {
    return getInner().getFlags();
  }

  /**
   * Stores a copy, so later changes to the caller's array do not alter the encoding. An empty
   * payload is stored as null.
   */
  @Override
  public void setPayload(byte[] payload) {
    if (!ByteUtils2.isEmpty(payload)) {
      byte[] workingPayloadArray = new byte[payload.length];
      System.arraycopy(payload, 0, workingPayloadArray, 0, payload.length);
      getInner().setPayload(workingPayloadArray);
    } else {
      getInner().setPayload(null);
    }
  }

  @Override
  public byte[] getPayload() {
    return getInner().getPayload();
  }

  /**
   * Decode the global PDU. Stores all the elements within the PDU
   */
  @Override
  public FieldData decode(byte[] buffer) throws DecodeException {
    // Transform the byte array in a ByteBuffer
    ByteBuffer bb = ByteBuffer.wrap(buffer);

    decoder.decode(bb, new PresenterHolder(getOid(), this));

    return this;
  }

  /**
   * The encoding is cached in value. computeLength must run first because it sets valueLength and
   * flags, which size the header and the buffer. Any exception returns null.
   */
  @Override
  public byte[] getValue() {
    if (value == null) {
      try {
        computeLength();
        // flags holds the total encoded length that computeLength just calculated.
        ByteBuffer buffer = ByteBuffer.allocate(flags);

        // Build the elements
        // SEQUENCE header
        buffer.put(DerTag.SEQUENCE.getValue());
        buffer.put(Tlv.encodeInt(valueLength)); // sequence length

        // Flags value
        AttributeValue2.encode(buffer, getFlags());

        // Count value
        AttributeValue2.encode(buffer, getCount());

        // Payload value
        AttributeValue2.encode(buffer, getPayload());

        value = buffer.array();
      } catch (Exception e) {
        return null;
      }
    }
    return value;
  }

  @Override
  public void setFlags(int flags) {
    getInner().setFlags(flags);
  }

  @Override
  public void setListener(LdapDirSyncFlag listener) {
    getInner().setListener(listener);
  }

  /**
   * Adds up the tag, length and content bytes for flags, count and payload. The total is the
   * sequence tag, plus its length bytes, plus valueLength.
   */
  @Override
  public int computeLength() {
    // Compute the Flag length
    valueLength = 1 + Tlv.encodedLength(AttributeValue2.getNbBytes(getFlags())) + AttributeValue2.getNbBytes(getFlags());

    // Compute the count length and add it to the total length
    int countLength = 1 + Tlv.encodedLength(AttributeValue2.getNbBytes(getCount())) + AttributeValue2.getNbBytes(getCount());
    valueLength += countLength;

    // Compute the payload and add it to the total length
    byte[] payload = getPayload();
    int payloadLength;
    if (payload == null) {
      // A null payload still encodes as a tag followed by a zero length.
      payloadLength = 2; // 1 byte for the tag, the second one for the 0x00 length;
    } else {
      // There are some bytes in the data
      payloadLength = 1 + Tlv.encodedLength(payload.length) + payload.length;
    }
    valueLength += payloadLength;
    flags = 1 + Tlv.encodedLength(valueLength) + valueLength;

    return flags;
  }

  /**
   * The header uses valueLength from the last computeLength call, so that call must come first.
   */
  @Override
  public ByteBuffer encode(ByteBuffer bb) throws EncodeException {
    if (bb == null) {
      throw new EncodeException(ErrorMessages.getMessage(ErrorMessages.ERR_04023));
    }
    // Build the elements
    // SEQUENCE header

    bb.put(DerTag.SEQUENCE.getValue());
    bb.put(Tlv.encodeInt(valueLength)); // sequence length

    // Flags value
    AttributeValue2.encode(bb, getFlags());

    // Count value
    AttributeValue2.encode(bb, getCount());

    // Payload value
    AttributeValue2.encode(bb, getPayload());

    return bb;
  }
}
