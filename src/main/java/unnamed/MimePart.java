package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Enumeration;

/**
 * A MIME entity: header fields and a body. A part read from a stream keeps its header block and
 * body octets as they were read, so it is written back unchanged; content set in code is encoded
 * in the part's Content-Transfer-Encoding when written.
 */
public abstract class MimePart {

    public final List<MailHeader> headers = new ArrayList<>();
    /**
     * The header block as read (with the empty line after it); null once a header changes.
     */
    public byte[] rawHeaders;
    /**
     * The body octets as read, still in their transfer encoding.
     */
    public byte[] content;
    /**
     * Content set in code: a String, a MimeMultipart, a message or octets.
     */
    public Object contentObject;
    public Object cachedContent;

    public MimePart() {
    }

    /**
     * Reads header fields up to the first empty line, and the rest as the body.
     */
    public MimePart(InputStream in) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) >= 0) {
                bytes.write(buffer, 0, n);
            }
            parse(bytes.toByteArray());
        } catch (IOException e) {
            throw new MailException("Error reading input stream", e);
        }
    }

    public final void parse(byte[] data) {
        int pos = 0;
        List<String> lines = new ArrayList<>();
        int bodyStart = data.length;
        while (pos < data.length) {
            int end = pos;
            while (end < data.length && data[end] != '\n') {
                end++;
            }
            int lineEnd = end > pos && data[end - 1] == '\r' ? end - 1 : end;
            int next = end < data.length ? end + 1 : end;
            if (lineEnd == pos) {
                bodyStart = next;
                break;
            }
            String line = new String(data, pos, lineEnd - pos, StandardCharsets.ISO_8859_1);
            if ((line.startsWith(" ") || line.startsWith("\t")) && !lines.isEmpty()) {
                lines.set(lines.size() - 1, lines.get(lines.size() - 1) + line);
            } else {
                lines.add(line);
            }
            pos = next;
            bodyStart = next;
        }
        for (String line : lines) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.add(new MailHeader(line.substring(0, colon).trim(), line.substring(colon + 1).trim()));
            }
        }
        rawHeaders = new byte[bodyStart];
        System.arraycopy(data, 0, rawHeaders, 0, bodyStart);
        content = new byte[data.length - bodyStart];
        System.arraycopy(data, bodyStart, content, 0, content.length);
    }

    /**
     * All values of a header, or null when the part has none.
     */
    public String[] getHeader(String name) {
        List<String> values = new ArrayList<>();
        for (MailHeader header : headers) {
            if (header.getName().equalsIgnoreCase(name)) {
                values.add(header.getValue());
            }
        }
        return values.isEmpty() ? null : values.toArray(new String[0]);
    }

    /**
     * The values of a header joined by the delimiter, or only the first with a null delimiter;
     * null when the part has none.
     */
    public String getHeader(String name, String delimiter) {
        String[] values = getHeader(name);
        if (values == null) {
            return null;
        }
        if (delimiter == null || values.length == 1) {
            return values[0];
        }
        return String.join(delimiter, values);
    }

    public void setHeader(String name, String value) {
        rawHeaders = null;
        boolean found = false;
        for (Iterator<MailHeader> it = headers.listIterator(); it.hasNext(); ) {
            if (it.next().getName().equalsIgnoreCase(name)) {
                if (!found) {
                    found = true;
                    ((java.util.ListIterator<MailHeader>) it).set(new MailHeader(name, value));
                } else {
                    it.remove();
                }
            }
        }
        if (!found) {
            headers.add(new MailHeader(name, value));
        }
    }

    public void addHeader(String name, String value) {
        rawHeaders = null;
        headers.add(new MailHeader(name, value));
    }

    public void removeHeader(String name) {
        for (Iterator<MailHeader> it = headers.iterator(); it.hasNext(); ) {
            if (it.next().getName().equalsIgnoreCase(name)) {
                it.remove();
                rawHeaders = null;
            }
        }
    }

    public Enumeration getAllHeaders() {
        return Collections.enumeration(new ArrayList<>(headers));
    }

    public String getContentType() {
        String type = getHeader("Content-Type", null);
        return type == null ? "text/plain" : type;
    }

    /**
     * Compares the primary and sub type, ignoring case and parameters; "*" as sub type matches
     * any.
     */
    public boolean isMimeType(String mimeType) {
        String own = baseType(getContentType());
        String other = baseType(mimeType);
        int slash = other.indexOf('/');
        if (slash > 0 && other.substring(slash + 1).equals("*")) {
            return own.startsWith(other.substring(0, slash + 1));
        }
        return own.equals(other);
    }

    public static String baseType(String type) {
        int semi = type.indexOf(';');
        return (semi >= 0 ? type.substring(0, semi) : type).trim().toLowerCase(Locale.ROOT);
    }

    /**
     * A parameter of a structured header value (e.g. boundary, charset, filename), unquoted;
     * null when absent.
     */
    public static String getParameter(String value, String parameter) {
        if (value == null) {
            return null;
        }
        int pos = value.indexOf(';');
        while (pos >= 0 && pos < value.length()) {
            int eq = value.indexOf('=', pos);
            if (eq < 0) {
                return null;
            }
            String name = value.substring(pos + 1, eq).trim();
            int start = eq + 1;
            while (start < value.length() && value.charAt(start) == ' ') {
                start++;
            }
            String result;
            int next;
            if (start < value.length() && value.charAt(start) == '"') {
                StringBuilder quoted = new StringBuilder();
                int i = start + 1;
                while (i < value.length() && value.charAt(i) != '"') {
                    if (value.charAt(i) == '\\' && i + 1 < value.length()) {
                        i++;
                    }
                    quoted.append(value.charAt(i++));
                }
                result = quoted.toString();
                next = value.indexOf(';', i);
            } else {
                next = value.indexOf(';', start);
                result = (next < 0 ? value.substring(start) : value.substring(start, next)).trim();
            }
            if (name.equalsIgnoreCase(parameter)) {
                return result;
            }
            pos = next;
        }
        return null;
    }

    public String getDisposition() {
        String disposition = getHeader("Content-Disposition", null);
        return disposition == null ? null : baseType(disposition);
    }

    public String getFileName() {
        String name = getParameter(getHeader("Content-Disposition", null), "filename");
        if (name == null) {
            name = getParameter(getHeader("Content-Type", null), "name");
        }
        return name == null ? null : HeaderDecoder.decodeText(name);
    }

    public String getEncoding() {
        String encoding = getHeader("Content-Transfer-Encoding", null);
        return encoding == null ? null : encoding.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * The body with its transfer encoding undone.
     */
    public byte[] getDecodedContent() throws IOException {
        if (contentObject != null) {
            return contentBytes();
        }
        try {
            return HeaderDecoder.decode(content == null ? new byte[0] : content, getEncoding());
        } catch (IllegalArgumentException e) {
            throw new IOException("cannot decode body: " + e.getMessage(), e);
        }
    }

    public InputStream getInputStream() throws IOException {
        return new ByteArrayInputStream(getDecodedContent());
    }

    /**
     * Text for text types, the parts for multipart types, the message for message/rfc822, else
     * a stream of the decoded octets.
     */
    public Object getContent() throws IOException {
        if (contentObject instanceof MimeMultipart || contentObject instanceof String || contentObject instanceof MimePart) {
            return contentObject;
        }
        if (cachedContent != null) {
            return cachedContent;
        }
        byte[] decoded = getDecodedContent();
        if (isMimeType("text/*")) {
            return new String(decoded, charset());
        }
        if (isMimeType("multipart/*")) {
            cachedContent = new MimeMultipart(decoded, getContentType());
            return cachedContent;
        }
        if (isMimeType("message/rfc822")) {
            cachedContent = new CipherInput(null, new ByteArrayInputStream(decoded));
            return cachedContent;
        }
        return new ContentStream(decoded);
    }

    public Charset charset() {
        String name = getParameter(getContentType(), "charset");
        try {
            return name == null ? StandardCharsets.US_ASCII : Charset.forName(name);
        } catch (RuntimeException e) {
            return StandardCharsets.ISO_8859_1;
        }
    }

    /**
     * The decoded content as a data source, with the part's type and file name.
     */
    public AttachmentSource getDataHandler() {
        final MimePart part = this;
        return new AttachmentSource() {
            @Override
            public InputStream openStream() throws IOException {
                return part.getInputStream();
            }

            @Override
            public String getContentType() {
                return part.getContentType();
            }

            @Override
            public String getName() {
                return part.getFileName();
            }
        };
    }

    public void setDataHandler(AttachmentSource source) {
        try (InputStream in = source.openStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) >= 0) {
                bytes.write(buffer, 0, n);
            }
            contentObject = bytes.toByteArray();
            cachedContent = null;
            if (source.getContentType() != null) {
                setHeader("Content-Type", source.getContentType());
            }
        } catch (IOException e) {
            throw new MailException("cannot read data source", e);
        }
    }

    /**
     * Sets the content (a String, a MimeMultipart, a message, octets or a stream of them) and
     * its type.
     */
    public void setContent(Object object, String type) {
        if (object instanceof InputStream) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = ((InputStream) object).read(buffer)) >= 0) {
                    bytes.write(buffer, 0, n);
                }
                object = bytes.toByteArray();
            } catch (IOException e) {
                throw new MailException("cannot read content stream", e);
            }
        }
        contentObject = object;
        cachedContent = null;
        setHeader("Content-Type", type);
    }

    public void setMultipartContent(MimeMultipart multipart) {
        setContent(multipart, multipart.getContentType());
    }

    /**
     * The octets of content set in code, before transfer encoding.
     */
    public byte[] contentBytes() throws IOException {
        if (contentObject instanceof byte[]) {
            return (byte[]) contentObject;
        }
        if (contentObject instanceof String) {
            String text = (String) contentObject;
            return text.getBytes(getParameter(getContentType(), "charset") == null ? StandardCharsets.UTF_8 : charset());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (contentObject instanceof MimeMultipart) {
            ((MimeMultipart) contentObject).writeTo(out);
        } else if (contentObject instanceof MimePart) {
            ((MimePart) contentObject).writeTo(out);
        }
        return out.toByteArray();
    }

    /**
     * Chooses a transfer encoding for content set in code when the part names none: 7bit for
     * multiparts and plain ASCII text, quoted-printable for other text, base64 otherwise. A
     * String content without a charset gets charset=UTF-8 when it is not plain ASCII.
     */
    public void updateHeaders() throws IOException {
        if (contentObject == null) {
            return;
        }
        if (contentObject instanceof String && getParameter(getContentType(), "charset") == null
                && !isAscii(((String) contentObject).getBytes(StandardCharsets.UTF_8))) {
            setHeader("Content-Type", getContentType() + "; charset=UTF-8");
        }
        if (getEncoding() != null) {
            return;
        }
        String encoding;
        if (contentObject instanceof MimeMultipart || contentObject instanceof MimePart) {
            encoding = "7bit";
        } else if (isMimeType("text/*")) {
            encoding = isAscii(contentBytes()) ? "7bit" : "quoted-printable";
        } else {
            encoding = "base64";
        }
        setHeader("Content-Transfer-Encoding", encoding);
    }

    public static boolean isAscii(byte[] bytes) {
        int lineLength = 0;
        for (byte b : bytes) {
            if (b < 0 || b == 0) {
                return false;
            }
            lineLength = (b == '\n' || b == '\r') ? 0 : lineLength + 1;
            if (lineLength > 998) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes the header fields, an empty line and the body (CRLF line ends).
     */
    public void writeTo(OutputStream out) throws IOException {
        if (contentObject != null) {
            updateHeaders();
        }
        if (rawHeaders != null) {
            out.write(rawHeaders);
        } else {
            for (MailHeader header : headers) {
                out.write((header.getName() + ": " + header.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
            }
            out.write(new byte[] {'\r', '\n'});
        }
        if (contentObject != null) {
            out.write(HeaderDecoder.encode(contentBytes(), getEncoding()));
        } else if (content != null) {
            out.write(content);
        }
    }

    /**
     * The part as written, with line ends made CRLF unless its encoding is binary: the form it
     * is signed and verified in.
     */
    public byte[] toCanonicalBytes() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeTo(out);
        return "binary".equals(getEncoding()) ? out.toByteArray() : HeaderDecoder.canonicalize(out.toByteArray());
    }
}
