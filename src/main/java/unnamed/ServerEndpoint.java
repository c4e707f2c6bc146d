/*
 * Accepts connections on a listening server socket channel and hands each one to the NioService as
 * a connection. The selector registers the endpoint for accept only, gives it its key through
 * setKey and calls handleAccept. Each accepted socket goes to the listener that ServerRegistry
 * holds for this endpoint's port. The socket is wrapped in its own TLS engine when the service has
 * a server context, and is plain otherwise. Any error closes the endpoint, cancelling the key
 * before closing the channel.
 */
package unnamed;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

import javax.net.ssl.SSLContext;

/**
 * A listening socket of the {@link NioService}: each connection it accepts goes to the listener
 * registered for its port, over TLS when the service has a server context.
 */
public class ServerEndpoint implements ServerConnection, ChannelHandler
{
    public final NioService service;
    public final ServerSocketChannel channel;
    public final InetSocketAddress address;
    public SelectionKey key;

    public ServerEndpoint( NioService service, ServerSocketChannel channel, InetSocketAddress address )
    {
        this.service = service;
        this.channel = channel;
        this.address = address;
    }

    @Override
    public InetSocketAddress getAddress()
    {
        return address;
    }

    @Override
    public SelectableChannel getChannel()
    {
        return channel;
    }

    @Override
    public int getInterestOps()
    {
        return SelectionKey.OP_ACCEPT;
    }

    @Override
    public void setKey( SelectionKey key )
    {
        this.key = key;
    }

    @Override
    public void handleAccept() throws IOException
    {
        // In non-blocking mode accept returns null when no connection is waiting, and that wake-up
        // is simply ignored.
        SocketChannel accepted = channel.accept();

        if ( accepted == null )
        {
            return;
        }

        // The listener is looked up on every accept, so a listener registered after the endpoint
        // opened still takes effect. A port with no listener has its connection closed at once.
        ChannelListener listener = ServerRegistry.getInstance().getListener( address.getPort() );

        if ( listener == null )
        {
            accepted.close();
            return;
        }

        InetSocketAddress remote = ( InetSocketAddress ) accepted.getRemoteAddress();
        SSLContext context = service.getServerContext();

        if ( context != null )
        {
            // Each accepted connection gets a fresh SSLEngine from the shared context, because an
            // engine holds the state of a single TLS session.
            service.createSslConnection( accepted, remote, context.createSSLEngine(), listener, false );
        }
        else
        {
            service.createPlainConnection( accepted, remote, listener, false );
        }
    }

    @Override
    public void handleConnect()
    {
        // Since getInterestOps asks only for accept, the connect, write and read handlers are not
        // expected to run here, and reaching one throws.
        throw new IllegalStateException( "A listening socket does not connect" );
    }

    @Override
    public void handleWrite()
    {
        throw new IllegalStateException( "A listening socket does not write" );
    }

    @Override
    public void handleRead()
    {
        throw new IllegalStateException( "A listening socket does not read" );
    }

    @Override
    public void onError( Exception e )
    {
        close();
    }

    @Override
    public void close()
    {
        // The key stays null until registration calls setKey, so a close before that only closes
        // the channel.
        if ( key != null )
        {
            SelectionKeyUtil.cancelKeySilently( key );
        }

        try
        {
            channel.close();
        }
        catch ( IOException ignored )
        {
            // the socket is dropped either way
        }
    }
}
