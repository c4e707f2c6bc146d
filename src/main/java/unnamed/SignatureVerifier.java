/*
 * One-method check of a byte chunk against a signature, returning a boolean.
 */
package unnamed;

public interface SignatureVerifier {
    boolean verify(byte[] chunk, byte[] signature);
}
