package unnamed;

import java.net.InetSocketAddress;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;

/**
 * A channel the {@link NioService} selects on, with what it does when the channel is ready.
 */
public interface ChannelHandler
{
    InetSocketAddress getAddress();

    SelectableChannel getChannel();

    /**
     * @return the operations to select the channel for when it is registered
     */
    int getInterestOps();

    void setKey( SelectionKey key );

    void handleAccept() throws Exception;

    void handleConnect() throws Exception;

    void handleWrite() throws Exception;

    void handleRead() throws Exception;

    /**
     * Closes the channel because of the error.
     */
    void onError( Exception e );

    void close();
}
