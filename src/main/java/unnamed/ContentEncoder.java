package unnamed;

/**
 * Encodes a binary property value into its transfer encoding.
 */
public interface ContentEncoder {

    byte[] encode(byte[] data) throws AppException;
}
