package unnamed;

import java.net.InetSocketAddress;

/**
 * A socket the {@link NioService} accepts connections on.
 */
public interface ServerConnection
{
    InetSocketAddress getAddress();

    void close();
}
