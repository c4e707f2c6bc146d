/*
 * Reads a WBXML sync response and writes the message body it carries into outputFile.
 * parseResponse checks the opening tag, keeps the status from tag 1293 and descends into tag 1294.
 * From there parseMimeMessage enters 1286, parseBody enters 1291, and parseMimeData writes the
 * body from tag 182 or enters 1098, where parseBaseData writes it from tag 1099. Each of these
 * methods reads child tags until nextTag returns 3 and skips every tag it does not handle.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MessageDownloadParser extends WbxmlParser {
  public static final String TAG = "nZ";

  public File outputFile;

  public MessageDownloadParser(InputStream inputStream, File outputFile) throws IOException {
    super(inputStream);
    this.outputFile = outputFile;
  }

  /**
   * Parses the sync response and writes the received message body to the output file.
   *
   * @throws IOException
   * @throws ProtocolException if the response status is not 1
   */
  public boolean parseResponse() throws IOException, ProtocolException {
    // The status starts at 1, so a response without tag 1293 is treated as success.
    int allowEmptyTags = 1;
    // The response must open with tag 1285; anything else fails before any body is read.
    if (nextTag(0) != 1285) {
      throw new IOException();
    }
    while (nextTag(0) != 3) {
      if (tag == 1293) {
        // status of the response
        allowEmptyTags = getValueInt();
      } else if (tag == 1294) {
        this.parseMimeMessage();
      } else {
        skipTag();
      }
    }
    // The status is checked only after the loop, so a body from a failed response has already been
    // written to the file.
    if (allowEmptyTags != 1) {
      throw new ProtocolException(allowEmptyTags);
    }
    // Every path that returns gives false.
    return Boolean.FALSE.booleanValue();
  }

  private void parseMimeMessage() throws IOException {
    while (nextTag(1294) != 3) {
      if (tag == 1286) {
        this.parseBody();
      } else {
        skipTag();
      }
    }
  }

  private void parseBody() throws IOException {
    while (nextTag(1286) != 3) {
      if (tag == 1291) {
        this.parseMimeData(tag);
      } else {
        skipTag();
      }
    }
  }

  public final void parseMimeData(int endTag) throws IOException {
    while (nextTag(endTag) != 3) {
      switch (tag) {
        case 182:
          String data = getValue();
          FileLogger.logDebug(TAG, "EMAIL_MIME_DATA received size=" + data.length());
          // Each new FileOutputStream replaces the file's contents, so when both tag 182 and tag
          // 1099 carry data, the one read last remains.
          AttachmentUtils.copyStream(new ByteArrayInputStream(data.getBytes("UTF-8")),
                  new FileOutputStream(this.outputFile));
          break;
        case 183:
          boolean truncated = getValueInt() == 1;
          FileLogger.logDebug(TAG, "EMAIL_MIME_TRUNCATED received truncated=" + truncated);
          break;
        case 1098:
          FileLogger.logDebug(TAG, "BASE_BODY received");
          this.parseBaseData();
          break;
        default:
          skipTag();
          break;
      }
    }
  }

  public final void parseBaseData() throws IOException {
    while (nextTag(1098) != 3) {
      switch (tag) {
        case 183:
          boolean truncated = getValueInt() == 1;
          FileLogger.logDebug(TAG, "EMAIL_MIME_TRUNCATED truncated=" + truncated);
          break;
        case 1099:
          String data = getValue();
          FileLogger.logInfo(TAG, "BASE_DATA received size=" + (data != null ? data.length() : "null"));
          // Same overwrite as in parseMimeData: the last data tag read decides the file's
          // contents.
          AttachmentUtils.copyStream(new ByteArrayInputStream(data.getBytes("UTF-8")),
                  new FileOutputStream(this.outputFile));
          break;
        case 1094:
          FileLogger.logDebug(TAG, "BASE_TYPE bodyType=" + getValue());
          break;
        case 1101:
          boolean bodyTruncated = getValueInt() == 1;
          FileLogger.logDebug(TAG, "BASE_TRUNCATED bodyTruncated=" + bodyTruncated);
          break;
        default:
          skipTag();
          break;
      }
    }
  }

}
