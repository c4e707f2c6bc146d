package unnamed;

import java.io.InterruptedIOException;

/**
 * A transfer stopped part way, after the given number of bytes.
 */
public class InterruptedTransferException extends InterruptedIOException {

    private static final long serialVersionUID = 1L;

    public InterruptedTransferException(int bytesTransferred) {
        super("Transfer interrupted after " + bytesTransferred + " bytes");
        this.bytesTransferred = bytesTransferred;
    }
}
