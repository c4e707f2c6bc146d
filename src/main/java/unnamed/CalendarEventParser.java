/*
 * Walks a WBXML response with one loop per element level, keeping an integer result and sending
 * each base64 attachment body to the handler. A calendar attachment is first offered to the
 * handler's calendar parser when ICS options are set. If that parser throws, the attachment is
 * written as a normal one instead. attachmentCount is passed into every write and replaced by what
 * the write returns, and is read back through getAttachmentCount.
 */
package unnamed;

import android.util.Base64;
import android.util.Base64InputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CalendarEventParser extends WbxmlParser {
  public static final String TAG;
  public int attachmentCount;
  public final String contentType;
  public Account2.EmailMessage2 icsOptions;
  public final OutputStreamBase attachmentContext;
  public int result = 0;
  public final AttachmentHandler sink;
  public final OutputStream output;

  static {
    TAG = "mN";
  }

  public CalendarEventParser(AttachmentHandler sink, InputStream inputStream, OutputStream output, OutputStreamBase attachmentContext, int attachmentCount, String contentType, Account2.EmailMessage2 icsOptions) throws IOException {
    super(inputStream);
    this.sink = sink;
    this.output = output;
    this.attachmentContext = attachmentContext;
    this.attachmentCount = attachmentCount;
    this.contentType = contentType;
    this.icsOptions = icsOptions;
  }

  public int getAttachmentCount() {
    return attachmentCount;
  }

  public int getResult() {
    return result;
  }

  // nextTag returns 3 once the enclosing element ends
  public boolean parse() throws IOException {
    // The first tag must be element 1285; anything else throws an IOException with no message.
    if (nextTag(0) != 1285) {
      throw new IOException();
    }
    // Each loop stops when nextTag returns 3 at the end of its element. Tag 1293 sets result here
    // and also inside the attachment list, and whichever is read last wins.
    while (nextTag(0) != 3) {
      int i = this.tag;
      if (i == 1293) {
        result = getValueInt();
      } else if (i == 1294) {
        parseBody();
      } else {
        skipTag();
      }
    }
    // Always returns false, so callers read the outcome from getResult and getAttachmentCount.
    return false;
  }

  private void parseBody() throws IOException {
    while (nextTag(1294) != 3) {
      if (this.tag == 1286) {
        parseAttachments();
      } else {
        skipTag();
      }
    }
  }

  public final void parseAttachments() throws IOException {
    while (nextTag(1286) != 3) {
      int i = this.tag;
      if (i == 1291) {
        parseAttachment();
      } else if (i == 1293) {
        result = getValueInt();
      } else {
        skipTag();
      }
    }
  }

  public final void parseAttachment() throws IOException {
    while (nextTag(1291) != 3) {
      if (this.tag == 1292) {
        // Decoding with Base64.DEFAULT happens lazily as the element's value stream is read.
        InputStream attachment = new Base64InputStream(getValueStream(), Base64.DEFAULT);
        if (icsOptions != null && "text/calendar".equalsIgnoreCase(contentType)) {
          // The whole calendar is read into a string, so a fresh stream can be opened for the
          // fallback write if parseCalendar fails part way through.
          String string = IoUtils.readString(attachment);
          try {
            sink.parseCalendar(IoUtils.openStream(string));
          } catch (Exception e) {
            FileLogger.logError(TAG, e, "Failed to parse ICS attachment, treating as standard attachment");
            // On failure, the count comes from this fallback write.
            attachmentCount = sink.writeAttachment(IoUtils.openStream(string), output, attachmentContext, attachmentCount);
          }
        } else {
          attachmentCount = sink.writeAttachment(attachment, output, attachmentContext, attachmentCount);
        }
      } else {
        skipTag();
      }
    }
  }
}
