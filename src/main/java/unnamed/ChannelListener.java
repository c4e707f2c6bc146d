package unnamed;

import java.nio.ByteBuffer;

/**
 * Told what happens on a connection of the {@link NioService}; all calls come from its thread.
 */
public interface ChannelListener
{
    void onConnectionCreated( PlainConnection connection );

    void onConnected( PlainConnection connection );

    /**
     * @param data the bytes received, which the listener may keep
     */
    void onDataReceived( PlainConnection connection, ByteBuffer data );

    /**
     * @param cause why the connection closed, null when it was closed on purpose or by the peer
     */
    void onClosed( PlainConnection connection, Exception cause );
}
