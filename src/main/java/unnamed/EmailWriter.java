/*
 * Builds a MIME message for a stored message and streams it as UTF-8 text to the given output
 * stream. writeTo loads the message and its bodies and writes the top headers through writeHeader.
 * It then writes the body through writeTextPart and each attachment through writeAttachment, all
 * on one writer that is flushed but never closed. The body's shape follows its content: a
 * multipart/mixed wrapper when there are attachments, a multipart/alternative pair when both text
 * and HTML are present, and otherwise a single part.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Writes a stored message as an RFC 822 (MIME) message: its headers, its text (and HTML) body with
 * the quoted original when asked, and its attachments, base64-encoded.
 */
public class EmailWriter {

    /**
     * @param useSmartSend the server adds the original of a reply or forward, so its quoted text
     *         is left out
     * @param sendBcc whether the Bcc header is written (it is for sending, not for export)
     * @param omitAttachments write the body only
     * @param textOnly leave out the HTML part
     * @param appendQuoted add the quoted original (reply or forward) to the body
     */
    public static void writeTo(Context context, long messageId, OutputStream out, boolean useSmartSend,
            boolean sendBcc, boolean omitAttachments, boolean textOnly, boolean appendQuoted) throws IOException {
        Account2.EmailMessage2 message = Account2.EmailMessage2.getMessageById(context, messageId);
        if (message == null) {
            throw new IOException("No message " + messageId);
        }
        Account2.MessageBodies body = Account2.MessageBodies.load(context, messageId);
        Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
        // The US locale keeps day and month names in English, as the Date header format needs,
        // whatever the device language.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        // A message with no timestamp (0) is dated now.
        writeHeader(writer, "Date", dateFormat.format(new Date(message.timeStamp != 0 ? message.timeStamp : System.currentTimeMillis())));
        writeHeader(writer, "Subject", encode(message.subject));
        // A message without a stored Message-ID gets a random one for this write only, so two
        // writes of it carry different IDs.
        writeHeader(writer, "Message-ID", message.messageId != null ? message.messageId : "<" + UUID.randomUUID() + "@android>");
        writeHeader(writer, "From", message.fromList);
        writeHeader(writer, "To", message.toList);
        writeHeader(writer, "Cc", message.ccList);
        if (sendBcc) {
            writeHeader(writer, "Bcc", message.bccList);
        }
        writeHeader(writer, "Reply-To", message.replyToList);
        writeHeader(writer, "MIME-Version", "1.0");

        // Missing bodies become an empty text and no HTML, so the checks below always have a text
        // to fall back on.
        String text = body == null || body.text == null ? "" : body.text;
        String html = body == null || textOnly ? null : body.html;
        if (appendQuoted && !useSmartSend && body != null) {
            String intro = body.introText == null ? "" : body.introText;
            if (body.textReply != null) {
                // The intro line goes before the quoted original, and only when that original
                // exists in the matching format.
                text += intro + body.textReply;
            }
            if (html != null && body.htmlReply != null) {
                // The intro is plain text, so it is escaped before it joins the HTML.
                html += HtmlEscaper.escape(intro) + body.htmlReply;
            }
        }
        Account2.CalendarAttachment[] attachments = omitAttachments ? new Account2.CalendarAttachment[0]
                : Account2.CalendarAttachment.restoreAttachmentsWithMessageId(context, messageId);

        // Base64 has no underscore in its alphabet, so this boundary can never turn up inside the
        // base64 part bodies; messageId and nanoTime keep it apart from other messages.
        String mixedBoundary = "--_mixed_" + messageId + "_" + System.nanoTime();
        if (attachments.length > 0) {
            writeHeader(writer, "Content-Type", "multipart/mixed; boundary=\"" + mixedBoundary + "\"");
            // The leading CRLF is the blank line that ends the top headers; the headers that
            // follow the boundary belong to the first part.
            writer.write("\r\n--" + mixedBoundary + "\r\n");
        }
        // Only the parts with content are written: the compose screen keeps an HTML body with an empty text
        if (!TextUtils.isEmpty(html) && !text.isEmpty()) {
            String altBoundary = "--_alt_" + messageId + "_" + System.nanoTime();
            // With attachments this header opens the first mixed part; without them it is still a
            // top-level header, written before any blank line.
            writeHeader(writer, "Content-Type", "multipart/alternative; boundary=\"" + altBoundary + "\"");
            writer.write("\r\n--" + altBoundary + "\r\n");
            writeTextPart(writer, "text/plain", text);
            writer.write("\r\n--" + altBoundary + "\r\n");
            writeTextPart(writer, "text/html", html);
            // The closing delimiter ends with two dashes; the mixed boundary closes the same way
            // once every attachment is written.
            writer.write("\r\n--" + altBoundary + "--\r\n");
        } else if (!TextUtils.isEmpty(html)) {
            writeTextPart(writer, "text/html", html);
        } else {
            // An empty text still gets a text/plain part, so the message always has a body part.
            writeTextPart(writer, "text/plain", text);
        }
        if (attachments.length > 0) {
            for (Account2.CalendarAttachment attachment : attachments) {
                writer.write("\r\n--" + mixedBoundary + "\r\n");
                writeAttachment(context, writer, attachment);
            }
            writer.write("\r\n--" + mixedBoundary + "--\r\n");
        }
        // Pushes the buffered characters through to out; out is left open for the caller to close.
        writer.flush();
    }

    public static void writeHeader(Writer writer, String name, String value) throws IOException {
        if (!TextUtils.isEmpty(value)) {
            // Null and empty values leave the header out. CRs are dropped and LFs become spaces,
            // so a value cannot break into a second header line.
            writer.write(name + ": " + value.replace("\r", "").replace("\n", " ") + "\r\n");
        }
    }

    /**
     * A header value with characters outside ASCII as an RFC 2047 encoded word.
     */
    public static String encode(String value) {
        if (value == null) {
            return null;
        }
        for (int i = 0; i < value.length(); i++) {
            // Any character above 126 turns the whole value into one B-encoded word of its UTF-8
            // bytes: "Café" becomes =?UTF-8?B?, then the base64 of its 5 bytes, then ?=. Pure
            // ASCII passes through unchanged.
            if (value.charAt(i) > 126) {
                return "=?UTF-8?B?" + Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP) + "?=";
            }
        }
        return value;
    }

    public static void writeTextPart(Writer writer, String mimeType, String text) throws IOException {
        writeHeader(writer, "Content-Type", mimeType + "; charset=utf-8");
        writeHeader(writer, "Content-Transfer-Encoding", "base64");
        writer.write("\r\n");
        // Without NO_WRAP the output is wrapped into 76-character lines, and the CRLF flag ends
        // each one with CRLF, as MIME text needs.
        writer.write(Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.CRLF));
    }

    public static void writeAttachment(Context context, Writer writer, Account2.CalendarAttachment attachment) throws IOException {
        // The encoded name is used both as the Content-Type name and as the Content-Disposition
        // filename.
        String name = encode(attachment.fileName);
        writeHeader(writer, "Content-Type", (attachment.mimeType != null ? attachment.mimeType : "application/octet-stream")
                + "; name=\"" + name + "\"");
        writeHeader(writer, "Content-Transfer-Encoding", "base64");
        writeHeader(writer, "Content-Disposition", "attachment; filename=\"" + name + "\"");
        if (attachment.contentId != null) {
            writeHeader(writer, "Content-ID", "<" + attachment.contentId + ">");
        }
        writer.write("\r\n");
        InputStream in;
        // The content is taken from the first of these that is set: bytes held in memory, a file
        // path starting with "/", or a content URI.
        if (attachment.contentBytes != null) {
            in = new ByteArrayInputStream(attachment.contentBytes);
        } else if (attachment.contentUri != null && attachment.contentUri.startsWith("/")) {
            in = new FileInputStream(attachment.contentUri);
        } else if (attachment.contentUri != null) {
            in = context.getContentResolver().openInputStream(Uri.parse(attachment.contentUri));
            // An attachment of a mail is kept encrypted, under the key stored for its URI
            CipherConfig config = AppContext.getInstance().getKeystoreHolder().getKeystoreDao()
                    .getEncryptionInfo(KeyScope.EMAIL, attachment.contentUri);
            if (config != null) {
                in = new EncryptedInputStream(in, config);
            }
        } else {
            throw new IOException("No content for attachment " + attachment.fileName);
        }
        try {
            // The whole attachment is read into memory before it is encoded; the finally closes
            // the stream even when reading or writing fails.
            writer.write(Base64.encodeToString(IOUtils.toByteArray(in), Base64.CRLF));
        } finally {
            in.close();
        }
    }
}
