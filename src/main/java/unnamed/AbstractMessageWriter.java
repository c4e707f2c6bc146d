/*
 * Writes an HTTP message to a session output buffer. write first lets the subclass emit its own
 * leading content through writeHeaders. It then formats each of the message's headers into the
 * reused lineBuffer and writes the result as a line.
 */
package unnamed;

import java.io.IOException;
import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.io.SessionOutputBuffer;
import org.apache.http.message.BasicLineFormatter;
import org.apache.http.message.LineFormatter;
import org.apache.http.util.Args;
import org.apache.http.util.CharArrayBuffer;

public abstract class AbstractMessageWriter<T extends HttpMessage>
  implements MessageWriter<T>
{
  public final SessionOutputBuffer buffer;
  public final LineFormatter lineFormatter;
  public final CharArrayBuffer lineBuffer;
  
  public AbstractMessageWriter(SessionOutputBuffer buffer, LineFormatter lineFormatter)
  {
    this.buffer = Args.notNull(buffer, "Session input buffer");
    // A null formatter falls back to BasicLineFormatter.INSTANCE.
    this.lineFormatter = (lineFormatter == null ? BasicLineFormatter.INSTANCE : lineFormatter);
    this.lineBuffer = new CharArrayBuffer(128);
  }
  
  public abstract void writeHeaders(T paramT)
    throws IOException;
  
  @Override
  public void write(T message)
    throws IOException
  {
    Args.notNull(message, "HTTP message");
    writeHeaders(message);
    

    HeaderIterator headerIterator = message.headerIterator();
    while (headerIterator.hasNext())
    {
      Header header = headerIterator.nextHeader();
      this.buffer.writeLine(this.lineFormatter.formatHeader(this.lineBuffer, header));
    }
    // Clearing leaves the buffer empty, so the line written next is the blank line that ends the
    // header block; without it the headers would run into whatever is written after them.
    this.lineBuffer.clear();
    this.buffer.writeLine(this.lineBuffer);
  }
}
