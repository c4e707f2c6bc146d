/*
 * Conscrypt OpenSSL socket tied to a SessionCache and a long session id. Every constructor passes
 * its connection arguments to the superclass, stores the cache and id, and then calls
 * notifySession, which registers the id when a cache is present. getInputStream and
 * getOutputStream wrap the superclass streams in InputSession and OutputSession objects that carry
 * the same cache and id.
 */
package unnamed;

import com.android.org.conscrypt.OpenSSLSocketImpl;
import com.android.org.conscrypt.SSLParametersImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

public class SessionAwareSocket extends OpenSSLSocketImpl {
    /**
     * A null cache makes notifySession do nothing, and the stream wrappers then receive null.
     */
    public SessionCache sessionCache = null;
    public long sessionId = 0;

    public SessionAwareSocket(SSLParametersImpl sslParameters, SessionCache sessionCache, long sessionId) throws IOException {
        super(sslParameters);
        // Must come before notifySession, which reads the fields set here.
        setSession(sessionCache, sessionId);
        notifySession();
    }

    public SessionAwareSocket(String peerHost, int port, SSLParametersImpl sslParameters, SessionCache sessionCache, long sessionId) throws IOException {
        super(peerHost, port, sslParameters);
        setSession(sessionCache, sessionId);
        notifySession();
    }

    public SessionAwareSocket(InetAddress address, int port, SSLParametersImpl sslParameters, SessionCache sessionCache, long sessionId) throws IOException {
        super(address, port, sslParameters);
        setSession(sessionCache, sessionId);
        notifySession();
    }

    public SessionAwareSocket(String peerHost, int peerPort, InetAddress localHost, int localPort, SSLParametersImpl sslParameters, SessionCache sessionCache, long sessionId) throws IOException {
        super(peerHost, peerPort, localHost, localPort, sslParameters);
        setSession(sessionCache, sessionId);
        notifySession();
    }

    public SessionAwareSocket(InetAddress address, int port, InetAddress clientAddress, int clientPort, SSLParametersImpl sslParameters, SessionCache sessionCache, long sessionId) throws IOException {
        super(address, port, clientAddress, clientPort, sslParameters);
        setSession(sessionCache, sessionId);
        notifySession();
    }

    public void notifySession() {
        SessionCache sessionCache = this.sessionCache;
        // A null cache skips registration. With a cache present, an id of 0 is still registered.
        if (sessionCache != null) {
            sessionCache.register(this.sessionId);
        }
    }

    /**
     * Only assigns the fields. It doesn't register, so notifySession must be called for the new id
     * to reach the cache.
     */
    public final void setSession(SessionCache sessionCache, long sessionId) {
        this.sessionCache = sessionCache;
        this.sessionId = sessionId;
    }

    @Override
    public InputStream getInputStream() {
        // Each call builds a new wrapper rather than reusing a stored one.
        return new InputSession(super.getInputStream(), this.sessionCache, this.sessionId);
    }

    @Override
    public final OutputStream getOutputStream() {
        return new OutputSession(super.getOutputStream(), this.sessionCache, this.sessionId);
    }
}
