/*
 * Builds Outlook message files in memory as POI compound documents and checks what MsgParser reads
 * from them. buildMsg assembles a full message from parts: named text streams written through
 * text, and a properties stream laid out by properties and property. It also adds recipient
 * directories written through recipient and one attachment directory. The tests parse those bytes,
 * a variant with a recipient that has no name, and a copy cut short at the end.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MsgParserTest {

    static final long SUBMIT_MILLIS = 1720612800000L; // 2024-07-10T12:00:00Z
    /**
     * Stored in its own stream apart from the body and compared exactly, CRLF endings included.
     */
    static final String HEADERS = "Received: from mx.example.com\r\nSubject: Quarterly numbers\r\n";

    /** An Outlook message file is read into its sender, subject, body, date, recipients and attachment. */
    @Test
    public void msgFileIsRead() throws Exception {
        MsgParser.Message2 message = new MsgParser().parse(new ByteArrayInputStream(buildMsg()));

        assertEquals("Quarterly numbers", message.getSubject());
        assertEquals("Ann Example", message.getSender());
        assertEquals("ann@example.com", message.getFrom());
        assertEquals("See the attached figures.", message.getBodyText());
        assertEquals("<m1@example.com>", message.getMessageId());
        assertEquals("NOTE", message.messageClass);
        assertEquals("UTF-8", message.charset);
        // The date is read from the 64-bit value written into the properties stream and must
        // convert back to exactly SUBMIT_MILLIS.
        assertEquals(SUBMIT_MILLIS, message.getDate().getTimeInMillis());
        List<NameAddress> to = message.getToRecipients();
        // Three recipient directories exist, but buildMsg names Bob and Cy in one display string
        // and Dee in another. The assertions expect two To recipients and Dee in CC.
        assertEquals(2, to.size());
        assertEquals("bob@example.com", to.get(0).email);
        assertEquals("cy@example.com", to.get(1).email);
        assertEquals("dee@example.com", message.getCcRecipients().get(0).email);
        assertEquals(Arrays.asList("figures.csv"), Arrays.asList(message.attachmentNames));
        // The saved attachment carries the MIME type and raw bytes written into the attachment
        // directory.
        AttachmentSaver saved = (AttachmentSaver) message.getSavedAttachments().get(0);
        assertEquals("text/csv", saved.mimeType);
        assertEquals("q,n\n1,2\n", new String(saved.content, StandardCharsets.US_ASCII));
    }

    /** The transport headers come from their own property, not from the body. */
    @Test
    public void transportHeadersAreRead() throws Exception {
        MsgParser.Message2 message = new MsgParser().parse(new ByteArrayInputStream(buildMsg()));

        assertEquals(HEADERS, message.getTransportHeaders());
        assertEquals("See the attached figures.", message.getPlainTextBody());
    }

    /** A recipient stored with an address and no display name leaves the named ones listed. */
    @Test
    public void recipientWithoutNameIsSkipped() throws Exception {
        byte[] msg;
        try (POIFSFileSystem fs = new POIFSFileSystem()) {
            DirectoryEntry root = fs.getRoot();
            text(root, 0x001A, "IPM.Note");
            text(root, 0x0E04, "Bob Example");
            text(root, 0x0E03, "Dee Example");
            recipient(root, 0, "Bob Example", "bob@example.com");
            // Recipient 1 gets an address stream but no name stream. The assertions expect it
            // dropped, while recipients 0 and 2 are still sorted into To and CC.
            text(root.createDirectory("__recip_version1.0_#00000001"), 0x39FE, "cy@example.com");
            recipient(root, 2, "Dee Example", "dee@example.com");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            fs.writeFilesystem(out);
            msg = out.toByteArray();
        }
        MsgParser.Message2 message = new MsgParser().parse(new ByteArrayInputStream(msg));

        assertEquals(1, message.getToRecipients().size());
        assertEquals("bob@example.com", message.getToRecipients().get(0).email);
        assertEquals("dee@example.com", message.getCcRecipients().get(0).email);
    }

    /** A compound file cut short fails to open instead of yielding a half-read message. */
    @Test
    public void truncatedFileIsRejected() throws Exception {
        byte[] whole = buildMsg();
        try {
            // Dropping the last 512 bytes, one sector at POI's default size, leaves the file
            // shorter than its own structure says.
            new MsgParser().parse(new ByteArrayInputStream(Arrays.copyOf(whole, whole.length - 512)));
            fail("truncated compound file accepted");
        } catch (IOException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().startsWith("Truncated compound file"));
        }
    }

    static byte[] buildMsg() throws IOException {
        try (POIFSFileSystem fs = new POIFSFileSystem()) {
            DirectoryEntry root = fs.getRoot();
            text(root, 0x001A, "IPM.Note");
            text(root, 0x0037, "Quarterly numbers");
            text(root, 0x1000, "See the attached figures.");
            text(root, 0x0C1A, "Ann Example");
            text(root, 0x0C1F, "ann@example.com");
            text(root, 0x0E04, "Bob Example; Cy Example");
            text(root, 0x0E03, "Dee Example");
            text(root, 0x1035, "<m1@example.com>");
            text(root, 0x007D, HEADERS);
            // A 32-byte header plus two 16-byte entries, 64 bytes in all.
            ByteBuffer props = properties(32, 2);
            // Milliseconds times 10000 give 100-nanosecond units, plus a fixed offset. The parser
            // has to undo both to recover SUBMIT_MILLIS.
            property(props, 0x00390040, SUBMIT_MILLIS * 10000L + 116444736000000000L);
            property(props, 0x3FDE0003, 65001);
            root.createDocument("__properties_version1.0", new ByteArrayInputStream(props.array()));
            recipient(root, 0, "Bob Example", "bob@example.com");
            recipient(root, 1, "Cy Example", "cy@example.com");
            recipient(root, 2, "Dee Example", "dee@example.com");
            DirectoryEntry attachment = root.createDirectory("__attach_version1.0_#00000000");
            text(attachment, 0x3707, "figures.csv");
            text(attachment, 0x370E, "text/csv");
            // The attachment bytes go into a binary stream written directly rather than through
            // text, so they get no UTF-16 encoding and no NUL.
            attachment.createDocument("__substg1.0_37010102",
                    new ByteArrayInputStream("q,n\n1,2\n".getBytes(StandardCharsets.US_ASCII)));
            // The attachment's properties use an 8-byte header and one entry, 24 bytes.
            ByteBuffer attachProps = properties(8, 1);
            property(attachProps, 0x37050003, 1);
            attachment.createDocument("__properties_version1.0", new ByteArrayInputStream(attachProps.array()));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            fs.writeFilesystem(out);
            return out.toByteArray();
        }
    }

    /**
     * Example: id 0x0037 gives the stream name __substg1.0_0037001F. The value is encoded UTF-16LE
     * with a NUL appended, which becomes two zero bytes at the end.
     */
    static void text(DirectoryEntry dir, int id, String value) throws IOException {
        dir.createDocument(String.format("__substg1.0_%04X001F", id),
                new ByteArrayInputStream((value + "\0").getBytes(StandardCharsets.UTF_16LE)));
    }

    /**
     * Example: n = 2 gives the directory __recip_version1.0_#00000002, which holds a name stream
     * and an address stream.
     */
    static void recipient(DirectoryEntry root, int n, String name, String address) throws IOException {
        DirectoryEntry recipient = root.createDirectory(String.format("__recip_version1.0_#%08X", n));
        text(recipient, 0x3001, name);
        text(recipient, 0x39FE, address);
    }

    /**
     * Example: properties(32, 2) allocates 64 bytes and sets the position to 32, so the header
     * bytes stay zero and the entries follow them.
     */
    static ByteBuffer properties(int header, int entries) {
        ByteBuffer b = ByteBuffer.allocate(header + 16 * entries).order(ByteOrder.LITTLE_ENDIAN);
        b.position(header);
        return b;
    }

    /**
     * Each entry takes 16 bytes in the buffer's little-endian order: the 4-byte tag, the int 6 and
     * the 8-byte value. An int value such as 65001 is widened to a long.
     */
    static void property(ByteBuffer b, int tag, long value) {
        b.putInt(tag).putInt(6).putLong(value);
    }
}
