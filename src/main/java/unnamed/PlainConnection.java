/*
 * Drives one TCP socket for the NioService, whose selector calls the handle methods as the socket
 * becomes ready. Writes from any thread are copied into a concurrent queue, and a task posted to
 * the service turns on OP_WRITE; handleWrite drains the queue and drops back to OP_READ. Reads
 * fill the service's buffer, which is copied before it goes to the listener. SessionManager holds
 * the connection from construction until the first close, which also cancels the key and tells the
 * listener.
 */
package unnamed;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A TCP connection of the {@link NioService}: bytes written are queued and sent when the socket
 * can take them; bytes read go to the listener.
 */
public class PlainConnection implements ChannelHandler
{
    public final NioService service;
    public final SocketChannel channel;
    public final InetSocketAddress address;
    public final ChannelListener listener;
    public final boolean clientMode;
    /**
     * Concurrent because write may be called from any thread while handleWrite drains the queue on
     * the service thread.
     */
    public final Queue<ByteBuffer> pending = new ConcurrentLinkedQueue<ByteBuffer>();
    /**
     * Volatile because setKey stores it while enableWrite and close may read it from other
     * threads.
     */
    public volatile SelectionKey key;
    public volatile boolean closed;

    public PlainConnection( NioService service, SocketChannel channel, InetSocketAddress address, ChannelListener listener,
        boolean clientMode )
    {
        this.service = service;
        this.channel = channel;
        this.address = address;
        this.listener = listener;
        this.clientMode = clientMode;
        SessionManager.getInstance().add( this );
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

    /**
     * A client socket still connecting waits for the connection, any other for data.
     */
    @Override
    public int getInterestOps()
    {
        return channel.isConnectionPending() ? SelectionKey.OP_CONNECT : SelectionKey.OP_READ;
    }

    @Override
    public void setKey( SelectionKey key )
    {
        this.key = key;

        // An accepted socket is already connected, so bytes queued before registration can start
        // going out; a client socket waits for handleConnect.
        if ( channel.isConnected() && !clientMode )
        {
            enableWrite();
        }
    }

    @Override
    public void handleAccept()
    {
        throw new IllegalStateException( "A connection accepts nothing" );
    }

    @Override
    public void handleConnect() throws IOException
    {
        if ( channel.finishConnect() )
        {
            // Setting the ops replaces OP_CONNECT, which would otherwise keep firing once the
            // connection is finished.
            key.interestOps( SelectionKey.OP_READ );
            enableWrite();
            listener.onConnected( this );
        }
    }

    @Override
    public void handleRead() throws IOException
    {
        // The buffer belongs to the service and is reused, which is why received hands the
        // listener a copy.
        ByteBuffer buffer = service.getBuffer();
        buffer.clear();

        // A negative count means the peer closed its end, so the connection closes without a
        // cause.
        if ( channel.read( buffer ) < 0 )
        {
            close();
            return;
        }

        buffer.flip();
        received( buffer );
    }

    /**
     * Hands a copy of the bytes read to the listener.
     */
    protected void received( ByteBuffer data ) throws IOException
    {
        ByteBuffer copy = ByteBuffer.allocate( data.remaining() );
        copy.put( data ).flip();
        listener.onDataReceived( this, copy );
    }

    /**
     * Queues the bytes; they are sent from the service thread.
     */
    public void write( byte[] data ) throws IOException
    {
        // The clone keeps later changes to the caller's array out of the queued bytes.
        queue( ByteBuffer.wrap( data.clone() ) );
    }

    protected void queue( ByteBuffer data )
    {
        pending.add( data );
        // The ops change is posted to the service rather than made here, so the key is touched
        // from the service thread.
        service.post( new Runnable()
        {
            @Override
            public void run()
            {
                enableWrite();
            }
        } );
    }

    void enableWrite()
    {
        SelectionKey current = key;

        // Nothing is turned on before registration, before the connection is made, or with an
        // empty queue; setKey and handleConnect call this again.
        if ( ( current != null ) && current.isValid() && channel.isConnected() && !pending.isEmpty() )
        {
            current.interestOps( current.interestOps() | SelectionKey.OP_WRITE );
        }
    }

    @Override
    public void handleWrite() throws IOException
    {
        ByteBuffer head;

        while ( ( head = pending.peek() ) != null )
        {
            // A non-blocking write may take only part of the buffer.
            channel.write( head );

            if ( head.hasRemaining() )
            {
                // OP_WRITE stays on, so the rest is sent the next time the socket can take bytes.
                return;
            }

            // A buffer leaves the queue only once it has been written completely, which keeps the
            // bytes in order.
            pending.poll();
        }

        key.interestOps( SelectionKey.OP_READ );
    }

    @Override
    public void onError( Exception e )
    {
        close( e );
    }

    @Override
    public void close()
    {
        close( null );
    }

    public void close( Exception cause )
    {
        // Makes close idempotent, so the listener hears of the close only once.
        if ( closed )
        {
            return;
        }

        closed = true;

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
            // the channel is dropped either way
        }

        SessionManager.getInstance().remove( this );
        // The listener is told last, after the key, the channel and the session entry are gone;
        // the cause is null for an ordinary close.
        listener.onClosed( this, cause );
    }
}
