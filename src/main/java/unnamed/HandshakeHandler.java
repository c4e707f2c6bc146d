/*
 * Handshake step that takes two sessions and raw bytes and yields a HandshakeResult.
 */
package unnamed;

public interface HandshakeHandler extends HandshakeBase {
    HandshakeResult handshake(ClientSession clientSession, ClientSession serverSession, byte[] data) throws HandshakeException;
}
