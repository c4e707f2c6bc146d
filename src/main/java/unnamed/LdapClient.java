package unnamed;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * A connection to an LDAP server over TCP. Requests are encoded and responses decoded by the
 * codec filter; each response is handed to the future of the request with its message id.
 */
public class LdapClient extends AbstractIoHandler
{
    public static final Logger4 LOG = LoggerFactory2.getLogger( LdapClient.class );

    public final String host;
    public final int port;

    /** How long to wait for the connection and for each response, in ms */
    public long timeout = 30000L;

    public NioSocketConnector connector;
    public IoSession session;

    /** The requests still waiting for responses, by message id */
    public final Map<Integer, ResponseFuture> futures = new ConcurrentHashMap<Integer, ResponseFuture>();

    public LdapClient( String host, int port )
    {
        this.host = host;
        this.port = port;
    }

    @Override
    public void setTimeout( long timeout )
    {
        this.timeout = timeout;
    }

    @Override
    public boolean isConnected()
    {
        IoSession current = session;
        return ( current != null ) && current.isConnected();
    }

    /**
     * Opens the connection; does nothing when it is open.
     */
    @Override
    public synchronized void connect() throws ConnectionException
    {
        if ( isConnected() )
        {
            return;
        }

        connector = new NioSocketConnector();
        connector.setConnectTimeoutMillis( timeout );
        connector.getFilterChain().addLast( "ldapCodec", new ProtocolCodecFilter( new MinaCodecFactory( context ) ) );
        connector.setHandler( this );

        ConnectFuture connecting = connector.connect( new InetSocketAddress( host, port ) );
        connecting.awaitUninterruptibly( timeout );

        if ( !connecting.isConnected() )
        {
            Throwable cause = connecting.getException();
            connector.dispose();
            connector = null;
            throw new ConnectionException( ErrorMessages.getMessage( ErrorMessages.ERR_03003_NOT_CONNECTED, host, port ), cause );
        }

        session = connecting.getSession();
    }

    /**
     * Binds anonymously, connecting first when needed.
     *
     * @throws AppException if the connection fails or the server refuses the bind
     */
    @Override
    public void bind() throws AppException
    {
        connect();

        AuthBuilder request = createMessage( "", null, null );
        int id = idGenerator.incrementAndGet();
        request.withFlags( id );
        BindFuture future = new BindFuture( this, id );
        futures.put( id, future );
        write( request );

        ByteValued response;

        try
        {
            response = future.get( timeout, TimeUnit.MILLISECONDS );
        }
        catch ( InterruptedException ie )
        {
            Thread.currentThread().interrupt();
            throw new AppException( ie );
        }

        futures.remove( id );

        if ( response == null )
        {
            throw new AppException( ErrorMessages.getMessage( ErrorMessages.ERR_03005_TIMEOUT, "bind", timeout ) );
        }

        check( "bind", response.getLdapResult(), future.getError() );
    }

    /**
     * Searches under the base with the filter string, asking for the given attributes (all user
     * attributes when none are given).
     *
     * @return the cursor over the entries found, in the order they arrive
     * @throws AppException if the filter is not valid or the request can not be sent
     */
    @Override
    public ItemLoader execute( AttributeType base, String filter, RequestParams scope, String... attributes ) throws AppException
    {
        connect();

        SearchOptions request = new SearchRequestImpl();
        request.setAttributeType( base );
        request.setFilterString( filter );
        request.setScope( scope );
        request.setAttributes( attributes );

        int id = idGenerator.incrementAndGet();
        request.setFlags( id );
        ResponseFuture<Response> future = new ResponseFuture<Response>( this, id );
        futures.put( id, future );
        write( request );

        return new EntryCursor( new SearchCursorImpl( future, timeout, TimeUnit.MILLISECONDS ) );
    }

    private void write( Settings message ) throws ConnectionException
    {
        IoSession current = session;

        if ( current == null )
        {
            throw new ConnectionException( ErrorMessages.getMessage( ErrorMessages.ERR_03003_NOT_CONNECTED, host, port ) );
        }

        WriteFuture written = current.write( message );
        written.awaitUninterruptibly( timeout );

        if ( !written.isWritten() )
        {
            futures.remove( message.getFlags() );
            throw new ConnectionException( ErrorMessages.getMessage( ErrorMessages.ERR_03003_NOT_CONNECTED, host, port ), written.getException() );
        }
    }

    /**
     * @throws LdapOperationException unless the result is a success
     */
    static void check( String operation, ViewState result, Throwable cause ) throws LdapOperationException
    {
        if ( result.getResultCode() != ResultCode.SUCCESS )
        {
            throw new LdapOperationException( result.getResultCode(), ErrorMessages.getMessage( ErrorMessages.ERR_03004_OPERATION_FAILED,
                operation, result.getResultCode(), result.getDiagnosticMessage() ), cause );
        }
    }

    /**
     * @return true while the request with that message id still waits for responses
     */
    @Override
    public boolean hasFlag( int messageId )
    {
        return futures.containsKey( messageId );
    }

    /**
     * Abandons the request with that message id: its future is dropped and the server told to
     * stop working on it.
     */
    @Override
    public void setPriority( int messageId )
    {
        if ( ( futures.remove( messageId ) != null ) && isConnected() )
        {
            SimpleRequest abandon = SimpleRequest.abandon( messageId );
            abandon.withFlags( idGenerator.incrementAndGet() );
            session.write( abandon );
        }
    }

    /**
     * Unbinds and closes the connection; the requests still waiting fail.
     */
    @Override
    public synchronized void close()
    {
        IoSession current = session;

        if ( ( current != null ) && current.isConnected() )
        {
            SimpleRequest unbind = SimpleRequest.unbind();
            unbind.withFlags( idGenerator.incrementAndGet() );
            current.write( unbind ).awaitUninterruptibly( timeout );
            current.closeNow().awaitUninterruptibly( timeout );
        }

        session = null;

        if ( connector != null )
        {
            connector.dispose();
            connector = null;
        }

        failAll( new ConnectionException( ErrorMessages.getMessage( ErrorMessages.ERR_03003_NOT_CONNECTED, host, port ) ) );
    }

    @Override
    public void messageReceived( IoSession ioSession, Object message )
    {
        Response response = ( Response ) message;
        int id = response.getFlags();

        // an unsolicited notification, such as the notice of disconnection, ends the connection
        if ( id == 0 )
        {
            LOG.warn( "Unsolicited notification from the server: {}", response );
            failAll( new ConnectionException( response instanceof CodecBase
                ? ( ( CodecBase ) response ).getLdapResult().getDiagnosticMessage() : String.valueOf( response ) ) );
            ioSession.closeNow();
            return;
        }

        ResponseFuture future = futures.get( id );

        if ( future == null )
        {
            LOG.info( "No request waits for the response {}", id );
            return;
        }

        if ( ( response.getType() != ChronologyType.SEARCH_RESULT_ENTRY ) && ( response.getType() != ChronologyType.SEARCH_RESULT_REFERENCE ) )
        {
            futures.remove( id );
        }

        future.addResult( response );
    }

    /**
     * A PDU that can not be decoded leaves the stream out of step, so the connection is closed
     * and every waiting request fails with that error.
     */
    @Override
    public void exceptionCaught( IoSession ioSession, Throwable cause )
    {
        LOG.error( "LDAP connection error", cause );
        failAll( cause );
        ioSession.closeNow();
    }

    @Override
    public void sessionClosed( IoSession ioSession )
    {
        failAll( new ConnectionException( ErrorMessages.getMessage( ErrorMessages.ERR_03003_NOT_CONNECTED, host, port ) ) );
    }

    /**
     * Ends every waiting request with an error result that carries the cause.
     */
    void failAll( Throwable cause )
    {
        ResultCode code = cause instanceof ProtocolDecoderException ? ResultCode.PROTOCOL_ERROR : ResultCode.UNAVAILABLE;

        for ( Integer id : futures.keySet() )
        {
            ResponseFuture future = futures.remove( id );

            if ( future != null )
            {
                LdapMessage failed = future instanceof BindFuture ? new BindResponse( id ) : new SearchResultDoneImpl( id );
                failed.getLdapResult().setResultCode( code );
                failed.getLdapResult().setDiagnosticMessage( cause.getMessage() );
                future.setError( cause );
                future.addResult( failed );
            }
        }
    }

    /**
     * The entries of a search, read from the responses as they arrive; references are passed over.
     */
    static class EntryCursor extends BufferedIterable<HeaderCollection> implements ItemLoader
    {
        final SearchCursorImpl responses;
        HeaderCollection current;

        EntryCursor( SearchCursorImpl responses )
        {
            this.responses = responses;
        }

        /**
         * @throws LdapOperationException when the search ends with an error result
         */
        @Override
        public boolean next() throws AppException
        {
            current = null;

            while ( responses.next() )
            {
                if ( responses.get() instanceof EntryRecord )
                {
                    current = ( ( EntryRecord ) responses.get() ).getEntry();
                    return true;
                }
            }

            if ( responses.terminal != null )
            {
                check( "search", responses.terminal.getLdapResult(), responses.future.getError() );
            }

            return false;
        }

        @Override
        public HeaderCollection get()
        {
            return current;
        }

        @Override
        public boolean available()
        {
            return current != null;
        }

        @Override
        public void close()
        {
            responses.close();
            super.close();
        }
    }
}
