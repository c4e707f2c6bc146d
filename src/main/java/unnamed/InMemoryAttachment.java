/*
 * Loads a whole input into a byte array once, then serves it as text or as fresh streams over that
 * array until clear drops it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class InMemoryAttachment extends StringDataSourceBase
{
    public byte[] data;
    
    public InMemoryAttachment(final FixedLengthInputStream inputSource) throws IOException {
        this.data = new byte[inputSource.size()];
        int total = 0;
        // read may return fewer bytes than asked, so the loop continues from the current offset;
        // with size 10, reads of 4 and then 6 fill the array.
        while (total < this.data.length) {
            final int read = inputSource.read(this.data, total, this.data.length - total);
            if (read < 0) {
                break;
            }
            total += read;
        }
        // An early end of input only logs a warning; the unread bytes stay zero and the object is
        // still built.
        if (total != this.data.length) {
            FileLogger.logWarning("Email", "");
        }
    }
    
    @Override
    public String getText() {
        return CollectionUtils.bytesToString(this.data);
    }
    
    @Override
    public InputStream openStream() {
        return new ByteArrayInputStream(this.data);
    }
    
    /**
     * Once data is null, toString reads data.length and throws NullPointerException, so nothing
     * that reads data may follow this call.
     */
    @Override
    public void clear() {
        this.data = null;
        super.clear();
    }
    
    @Override
    public String toString() {
        return String.format("{%d byte literal(memory)}", this.data.length);
    }
}
