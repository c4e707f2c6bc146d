/*
 * Contract for a closeable connection that can connect, bind, be tuned with a timeout and a
 * priority, and execute typed requests.
 */
package unnamed;

import java.io.Closeable;

public interface TransportConnection extends Closeable {

    void connect() throws ConnectionException;

    void bind() throws AppException;

    /**
     * Redeclared without throws IOException, so callers can close the connection without catching
     * that exception.
     */
    @Override
    void close();

    boolean isConnected();

    void setTimeout(long timeout);

    void setPriority(int priority);

    boolean hasFlag(int flag);

    /**
     * Takes a request type, a string payload, parameters and any number of string flags, and
     * returns an ItemLoader.
     */
    ItemLoader execute(AttributeType requestType, String payload, RequestParams params, String ... flags) throws AppException;

}
