/*
 * Runs TLS over a plain connection with an SSLEngine. Outgoing bytes are queued in plain and
 * wrapped into records once the handshake is over. Incoming network bytes collect in netIn and are
 * unwrapped into appIn before they go to the base class. handshake() is the hub: received and
 * write both call it, and it starts the engine once, sends handshake records and drains the queue.
 * Delegated engine tasks run on the calling thread.
 */
package unnamed;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayDeque;
import java.util.Queue;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLEngineResult.HandshakeStatus;

/**
 * A TLS connection of the {@link NioService}: what is written is wrapped by the SSL engine, what
 * is read is unwrapped before the listener sees it. Data written during the handshake waits for
 * its end.
 */
public class SslConnection extends PlainConnection
{
    private static final ByteBuffer EMPTY = ByteBuffer.allocate( 0 );

    public final SSLEngine engine;
    /**
     * Network bytes not yet unwrapped. Between calls netIn is kept in write mode, so a partial TLS
     * record waits here for the rest.
     */
    public ByteBuffer netIn;
    public ByteBuffer appIn;
    /**
     * Writes waiting for the handshake to end, kept in order.
     */
    public final Queue<ByteBuffer> plain = new ArrayDeque<ByteBuffer>();
    /**
     * Set once beginHandshake has been called.
     */
    public boolean started;

    public SslConnection( NioService service, SocketChannel channel, InetSocketAddress address, SSLEngine engine,
        ChannelListener listener, boolean clientMode )
    {
        super( service, channel, address, listener, clientMode );
        this.engine = engine;
        // Both buffers are sized from the session so one full record fits; each grows when it is
        // too small.
        netIn = ByteBuffer.allocate( engine.getSession().getPacketBufferSize() );
        appIn = ByteBuffer.allocate( engine.getSession().getApplicationBufferSize() );
    }

    @Override
    public void handleConnect() throws IOException
    {
        super.handleConnect();

        // The handshake starts here only once the socket is connected.
        if ( channel.isConnected() )
        {
            handshake();
        }
    }

    @Override
    protected void received( ByteBuffer data ) throws IOException
    {
        // Grows netIn to fit exactly what it holds plus the new data; for example, 100 buffered
        // bytes and 20000 new ones give 20100. The flip and put copy the old bytes across.
        if ( netIn.remaining() < data.remaining() )
        {
            ByteBuffer larger = ByteBuffer.allocate( netIn.position() + data.remaining() );
            netIn.flip();
            larger.put( netIn );
            netIn = larger;
        }

        netIn.put( data );
        netIn.flip();

        while ( netIn.hasRemaining() )
        {
            SSLEngineResult result = engine.unwrap( netIn, appIn );
            runTasks();

            // Only part of a record has arrived; the rest waits in netIn for the next read.
            if ( result.getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW )
            {
                break;
            }

            if ( result.getStatus() == SSLEngineResult.Status.CLOSED )
            {
                close();
                return;
            }

            if ( result.getStatus() == SSLEngineResult.Status.BUFFER_OVERFLOW )
            {
                // Doubles appIn, keeps any bytes already unwrapped, and retries the same record.
                ByteBuffer larger = ByteBuffer.allocate( appIn.capacity() * 2 );
                appIn.flip();
                larger.put( appIn );
                appIn = larger;
                continue;
            }

            if ( appIn.position() > 0 )
            {
                appIn.flip();
                super.received( appIn );
                appIn.clear();
            }

            // The record may have moved the handshake on, so the engine may now need to send, or
            // queued writes may now go out.
            handshake();

            // Stops when the engine made no progress, so the loop cannot spin.
            if ( ( result.bytesConsumed() == 0 ) && ( result.bytesProduced() == 0 ) )
            {
                break;
            }
        }

        // Moves unconsumed bytes to the front and puts netIn back in write mode.
        netIn.compact();
    }

    @Override
    public void write( byte[] data ) throws IOException
    {
        // The array is cloned so the caller may reuse it before it is wrapped.
        plain.add( ByteBuffer.wrap( data.clone() ) );
        handshake();
    }

    /**
     * Moves the handshake on as far as it goes without data from the peer, then wraps the data
     * waiting once it is over.
     */
    void handshake() throws IOException
    {
        if ( !started )
        {
            started = true;
            engine.beginHandshake();
        }

        while ( true )
        {
            HandshakeStatus status = engine.getHandshakeStatus();

            if ( status == HandshakeStatus.NEED_TASK )
            {
                runTasks();
            }
            else if ( status == HandshakeStatus.NEED_WRAP )
            {
                // Handshake messages carry no application data, hence the empty source.
                wrap( EMPTY );
            }
            else
            {
                // NEED_UNWRAP waits for the peer's data in received; not handshaking means queued
                // data can go out.
                break;
            }
        }

        if ( engine.getHandshakeStatus() == HandshakeStatus.NOT_HANDSHAKING )
        {
            ByteBuffer data;

            while ( ( data = plain.poll() ) != null )
            {
                // A single wrap takes at most one record's worth, so a buffer may need several
                // calls. The loop stops if the engine's outbound side is done.
                while ( data.hasRemaining() && !engine.isOutboundDone() )
                {
                    wrap( data );
                }
            }
        }
    }

    private void wrap( ByteBuffer data ) throws IOException
    {
        // A fresh buffer for each call, sized to hold one record.
        ByteBuffer out = ByteBuffer.allocate( engine.getSession().getPacketBufferSize() );
        SSLEngineResult result = engine.wrap( data, out );
        runTasks();

        if ( result.getStatus() == SSLEngineResult.Status.CLOSED )
        {
            close();
            return;
        }

        out.flip();

        // Nothing is queued when the wrap produced no bytes.
        if ( out.hasRemaining() )
        {
            queue( out );
        }
    }

    private void runTasks()
    {
        Runnable task;

        while ( ( task = engine.getDelegatedTask() ) != null )
        {
            task.run();
        }
    }

    @Override
    public void close( Exception cause )
    {
        // The engine's outbound side is closed before the base class closes the connection.
        engine.closeOutbound();
        super.close( cause );
    }
}
