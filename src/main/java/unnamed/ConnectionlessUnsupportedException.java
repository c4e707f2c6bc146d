package unnamed;

/**
 * Thrown when a connectionless client calls a method it does not support.
 */
public class ConnectionlessUnsupportedException extends ProtocolException2
{
    public final String connectionlessUnsupportedMessage;
    
    public ConnectionlessUnsupportedException(final String connectionlessUnsupportedMessage) {
        this.connectionlessUnsupportedMessage = "Method is not supported by connectionless client. APIs supporting connectionless client must not call this method.";
    }
}
