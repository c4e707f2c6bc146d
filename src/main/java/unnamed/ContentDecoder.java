package unnamed;

/**
 * Decodes a binary property value from its transfer encoding.
 */
public interface ContentDecoder {

    byte[] decode(byte[] encoded);
}
