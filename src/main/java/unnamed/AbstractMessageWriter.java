package unnamed;

import java.io.IOException;

/**
 * Runs writeHeaders first, then writes one line per header and ends with an empty line.
 */
public abstract class AbstractMessageWriter<T extends HttpMessage>
  implements MessageWriter<T>
{
  public final SessionOutputBuffer buffer;
  public final LineFormatter lineFormatter;
  public final CharArrayBuffer lineBuffer;
  
  public AbstractMessageWriter(SessionOutputBuffer buffer, LineFormatter lineFormatter)
  {
    this.buffer = Args.notNull(buffer, "Session input buffer");
    // A null formatter falls back to ToStringUtils.INSTANCE.
    this.lineFormatter = (lineFormatter == null ? ToStringUtils.INSTANCE : lineFormatter);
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
    

    MessageHeaders headerIterator = message.headerIterator();
    while (headerIterator.hasNext())
    {
      Header header = headerIterator.nextHeader();
      this.buffer.writeLine(this.lineFormatter.formatHeader(this.lineBuffer, header));
    }
    // Writing the cleared buffer emits the blank line that ends the header block.
    this.lineBuffer.clear();
    this.buffer.writeLine(this.lineBuffer);
  }
}
