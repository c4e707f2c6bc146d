/*
 * A Future for a bind response, tied to a connection and message id through ResponseFuture; get
 * passes the timeout straight through and only narrows the result type, and toString prefixes the
 * class name.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

/**
 * A Future implementation for the result of binding.
 * 
 */
public class BindFuture extends ResponseFuture<ByteValued> {

    public BindFuture(TransportConnection connection, int messageID) {
        super(connection, messageID);
    }

    @Override
    public ByteValued get(long timeout, TimeUnit unit) throws InterruptedException {
        return super.get(timeout, unit); 
    }

    @Override
    public String toString() {
        return "BindFuture" + super.toString();
    }
}
