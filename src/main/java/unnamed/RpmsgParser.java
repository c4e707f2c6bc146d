/*
 * Reads a message stored as a compound document. The constructor walks the root storage, sending
 * an "Attachment List" storage to parseAttachments and a "BodyPT-HTML" stream to parseBody.
 * parseAttachment builds one attachment per sub-storage. It takes the description and file name
 * from the "AttachDesc" stream and the raw bytes from the "AttachContents" stream. An IOException
 * while reading a stream is logged, and the affected field is left unset.
 */
package unnamed;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

public class RpmsgParser extends AbstractNode {
    public static final String TAG = "ac0";

    public String body;
    /**
     * Stays null when the root has no "Attachment List" storage, since only parseAttachments
     * assigns it.
     */
    public List<Attachment2> attachments;

    public RpmsgParser(final InputStream in) throws IOException {
        // Parses the stream into a RootStorage first, then lets the RootStorage constructor do all
        // the walking.
        this(new DocumentExtractor().parseRootStorage(in));
    }

    public List<Attachment2> getAttachments() {
        return this.attachments;
    }

    public String getBody() {
        return this.body;
    }

    /**
     * Lombok's SneakyThrows lets any checked exception from the body escape without being
     * declared.
     */
    @SneakyThrows
    public final Attachment2 parseAttachment(final RootStorage directoryEntry) {
        FileLogger.logInfo(TAG, "Parsing RPMSG attachment");

        final Attachment2 attachment = new Attachment2();

        // Only stream entries are examined. The two named streams fill different fields, so their
        // order in the storage does not matter.
        for (final NamedEntry entry : directoryEntry) {

            if (entry instanceof SettingsBackedConnection) {
                final SettingsBackedConnection documentEntry = (SettingsBackedConnection) entry;

                if ("AttachDesc".equals(documentEntry.getName())) {
                    DocumentInputStream stream = null;

                    FileLogger.logInfo(TAG, "Parsing RPMSG attachment description stream");

                    String shortFileName = null, fullFileName = null, filePathName = null;

                    try {
                        stream = new DocumentInputStream(documentEntry);
                        stream.skipPrefix();

                        // The six UTF-8 strings are read only to move the position forward; their
                        // values are discarded.
                        readUtf8String(stream);
                        readUtf8String(stream);
                        readUtf8String(stream);
                        readUtf8String(stream);
                        readUtf8String(stream);
                        readUtf8String(stream);

                        // Skips the fixed-size fields between the UTF-8 block and the UTF-16
                        // block.
                        stream.skipShort();
                        stream.skipShort();
                        stream.skipLong();

                        // Reads the UTF-16 fields in order: the first is the description, the next
                        // three are discarded, then come the path, the short name and the full
                        // name.
                        Attachment2.setDescription(attachment, readUtf16String(stream));
                        readUtf16String(stream);
                        readUtf16String(stream);
                        readUtf16String(stream);
                        filePathName = readUtf16String(stream);
                        shortFileName = readUtf16String(stream);
                        fullFileName = readUtf16String(stream);
                    } catch (IOException e) {
                        // the short name is dropped whenever reading fails
                        shortFileName = null;
                        FileLogger.logError(TAG, e, "Exception in reading attachment description");
                    } finally {
                        if (stream != null) {
                            stream.close();
                        }
                    }

                    // The file name falls back from short name to full name to path. For example,
                    // if reading fails after the path is read, the short name is forced to null
                    // and the full name was never read, so the path is used.
                    Attachment2.setFileName(attachment, shortFileName);

                    if (TextUtils.isEmpty(Attachment2.getFileName(attachment))) {
                        Attachment2.setFileName(attachment, fullFileName);
                    }

                    if (TextUtils.isEmpty(Attachment2.getFileName(attachment))) {
                        Attachment2.setFileName(attachment, filePathName);
                    }
                }

                if ("AttachContents".equals(documentEntry.getName())) {
                    FileLogger.logInfo(TAG, "Parsing RPMSG attachment contents");

                    try (DocumentInputStream stream = new DocumentInputStream(documentEntry)) {

                        // Loads the whole stream into memory as one byte array.
                        Attachment2.setContents(attachment, IOUtils.toByteArray(stream));
                    } catch (IOException e) {
                        FileLogger.logError(TAG, e, "Exception in reading attachment file data");
                    }
                }
            }
        }

        return attachment;
    }

    public final void parseAttachments(final RootStorage directory) {
        FileLogger.logInfo(TAG, "Parsing RPMSG attachments");

        // A fresh list replaces any earlier one on each call.
        this.attachments = new ArrayList<>();

        for (final NamedEntry entry : directory) {
            // Each sub-storage becomes one attachment; stream entries at this level are ignored.
            if (entry instanceof RootStorage) {
                final RootStorage subDirectory = (RootStorage) entry;
                final Attachment2 attachment = parseAttachment(subDirectory);
                this.attachments.add(attachment);
            }
        }
    }

    public void parseBody(final SettingsBackedConnection bodyEntry) {
        FileLogger.logInfo(TAG, "Parsing RPMSG body");

        try (DocumentInputStream stream = new DocumentInputStream(bodyEntry)) {
            // Uses the device's default charset, so the decoded text depends on platform settings.
            final Charset charset = Charset.defaultCharset();

            // If reading fails, body keeps its previous value, which is null at construction.
            this.body = IOUtils.toString(stream, charset);
        } catch (IOException e) {
            FileLogger.logError(TAG, e, "Exception in parsing body");
        }
    }

    /**
     * One attachment's name, description and bytes. parseAttachment fills it through the static
     * setters, and callers read it through the instance getters.
     */
    public class Attachment2 {
        public String fileName, description;
        public byte[] contents;

        public static String getFileName(final Attachment2 attachment2Entry) {
            return attachment2Entry.fileName;
        }

        public static void setDescription(final Attachment2 attachment2Entry, final String description) {
            attachment2Entry.description = description;
        }

        public static void setContents(final Attachment2 attachment2Entry, final byte[] contents) {
            attachment2Entry.contents = contents;
        }

        public static void setFileName(final Attachment2 attachment2Entry, final String fileName) {
            attachment2Entry.fileName = fileName;
        }

        public String getDescription() {
            return this.description;
        }

        public byte[] getContents() {
            return this.contents;
        }

        public String getFileName() {
            return this.fileName;
        }
    }

    public RpmsgParser(final RootStorage documentExtractor) {
        // The base class receives the root storage before any entries are parsed.
        super(documentExtractor);

        FileLogger.logInfo(TAG, "Parsing RPMSG");

        for (final NamedEntry entry : documentExtractor) {
            if (entry instanceof RootStorage) {
                final RootStorage directoryEntry = (RootStorage) entry;

                // Name matches use equals, so they are exact and case-sensitive.
                if ("Attachment List".equals(directoryEntry.getName())) {
                    parseAttachments(directoryEntry);
                }
            } else if (entry instanceof SettingsBackedConnection) {
                final SettingsBackedConnection documentEntry = (SettingsBackedConnection) entry;

                if ("BodyPT-HTML".equals(documentEntry.getName())) {
                    parseBody(documentEntry);
                }
            }
        }
    }

    public final String readUtf16String(final DocumentInputStream d) throws IOException {
        // The one-byte prefix is masked to 0..255, so a string holds at most 255 units.
        final int length = d.readByte() & 0xFF;

        // The length counts UTF-16 code units of two bytes each; for example, a prefix of 5 reads
        // 10 bytes.
        final byte[] bytes = new byte[length * 2];
        d.read(bytes);

        return new String(bytes, "UTF-16LE");
    }

    public final String readUtf8String(final DocumentInputStream d) throws IOException {
        final int length = d.readByte() & 0xFF;

        // Here the length counts bytes directly, so a prefix of 5 reads 5 bytes.
        final byte[] bytes = new byte[length];
        d.read(bytes);

        return new String(bytes, "UTF-8");
    }
}
