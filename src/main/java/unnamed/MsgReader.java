/*
 * Reads message fields from an Outlook .msg compound file. The constructor loads the root storage
 * and parses the message's properties stream once. String and binary getters then build a stream
 * name from a property id and type code and search a storage for it, while fixed-size values such
 * as the code page and timestamps come from the parsed properties. Recipients and attachments are
 * read from sub-storages chosen by name prefix, again on every getter call. Attachment content is
 * loaded only when parseAll was set before the call.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads an Outlook .msg file: a compound file whose root storage holds the message's properties
 * as "__substg1.0_IIIITTTT" streams (property id and MAPI type in hex) plus a properties stream
 * for the fixed-size values, with one sub-storage per recipient and per attachment.
 */
public class MsgReader {

    public static final String STREAM_PREFIX = "__substg1.0_";
    public static final String PROPERTIES_STREAM = "__properties_version1.0";
    public static final String RECIPIENT_PREFIX = "__recip_version1.0_";
    public static final String ATTACHMENT_PREFIX = "__attach_version1.0_";

    /**
     * Type codes for the fixed-size values looked up in the parsed properties: 32-bit integers and
     * FILETIME timestamps.
     */
    public static final int PT_LONG = 0x0003;
    public static final int PT_SYSTIME = 0x0040;

    public static final int PR_MESSAGE_CLASS = 0x001A;
    public static final int PR_SUBJECT = 0x0037;
    public static final int PR_CLIENT_SUBMIT_TIME = 0x0039;
    public static final int PR_CONVERSATION_TOPIC = 0x0070;
    public static final int PR_TRANSPORT_MESSAGE_HEADERS = 0x007D;
    public static final int PR_SENDER_NAME = 0x0C1A;
    public static final int PR_SENDER_EMAIL_ADDRESS = 0x0C1F;
    public static final int PR_DISPLAY_BCC = 0x0E02;
    public static final int PR_DISPLAY_CC = 0x0E03;
    public static final int PR_DISPLAY_TO = 0x0E04;
    public static final int PR_MESSAGE_DELIVERY_TIME = 0x0E06;
    public static final int PR_BODY = 0x1000;
    public static final int PR_INTERNET_MESSAGE_ID = 0x1035;
    public static final int PR_DISPLAY_NAME = 0x3001;
    public static final int PR_EMAIL_ADDRESS = 0x3003;
    public static final int PR_ATTACH_DATA = 0x3701;
    public static final int PR_ATTACH_FILENAME = 0x3704;
    public static final int PR_ATTACH_METHOD = 0x3705;
    public static final int PR_ATTACH_LONG_FILENAME = 0x3707;
    public static final int PR_ATTACH_PATHNAME = 0x3708;
    public static final int PR_ATTACH_LONG_PATHNAME = 0x370D;
    public static final int PR_ATTACH_MIME_TAG = 0x370E;
    public static final int PR_SMTP_ADDRESS = 0x39FE;
    public static final int PR_INTERNET_CPID = 0x3FDE;
    public static final int PR_SENDER_SMTP_ADDRESS = 0x5D01;

    /** Attach method of an attachment that is itself a message. */
    public static final int ATTACH_EMBEDDED_MSG = 5;

    /** The kind of item, by the prefix of its message class. */
    public enum MessageType {
        NOTE("IPM.Note"),
        SCHEDULE("IPM.Schedule"),
        APPOINTMENT("IPM.Appointment"),
        CONTACT("IPM.Contact"),
        TASK("IPM.Task"),
        STICKY_NOTE("IPM.StickyNote"),
        /**
         * The empty class makes UNKNOWN match every message class in getMessageType, so it must
         * stay last; an entry placed after it would never be chosen.
         */
        UNKNOWN("");

        public final String messageClass;

        MessageType(String messageClass) {
            this.messageClass = messageClass;
        }
    }

    /** A property by its MAPI id. */
    public static final class Property {
        public final int id;

        public Property(int id) {
            this.id = id;
        }

        public int getId() {
            return this.id;
        }
    }

    /**
     * The compound file's root storage; every lookup that takes no explicit storage searches it.
     */
    public final RootStorage root;
    /**
     * The message's own properties stream, parsed once in the constructor; getCharset and getDate
     * read from it and never reread the file.
     */
    public final StreamConsumer properties;
    /**
     * False by default, so getAttachments leaves attachment content out until setParseAll(true) is
     * called.
     */
    public boolean parseAll;

    public MsgReader(InputStream in) throws IOException {
        this.root = new PoifsReader(in).readRoot();
        // 24 here plus the 8 bytes the consumer skips on its own covers the message's header;
        // getAttachments passes 0 for the shorter sub-storage header.
        this.properties = readProperties(this.root, 24);
    }

    /**
     * Reads a storage's properties stream. The message's own stream has a 32-byte header, those
     * of recipients and attachments an 8-byte one; the consumer skips the last 8 bytes itself.
     */
    public static StreamConsumer readProperties(RootStorage storage, int extraHeader) throws IOException {
        final StreamConsumer consumer = new StreamConsumer(new PartCollector());
        final NamedEntry entry = find(storage, PROPERTIES_STREAM);
        // A missing entry (find returns null) or an entry that is a storage fails this test, so
        // the consumer is returned with nothing read rather than an exception.
        if (entry instanceof ConnectionListener) {
            final DocumentInputStream stream = new DocumentInputStream((ConnectionListener) entry);
            stream.skip(extraHeader);
            consumer.readContent(stream);
        }
        return consumer;
    }

    public static NamedEntry find(RootStorage storage, String name) {
        // Linear scan in storage order; the name match ignores case, the first hit wins, and null
        // means nothing matched.
        for (final NamedEntry entry : storage) {
            if (name.equalsIgnoreCase(entry.getName())) {
                return entry;
            }
        }
        return null;
    }

    public static String streamName(int id, String type) {
        // Locale.ROOT keeps the formatting independent of the default locale; e.g. id 0x37 gives
        // "__substg1.0_0037" followed by the type code.
        return STREAM_PREFIX + String.format(Locale.ROOT, "%04X", id) + type;
    }

    public static byte[] readBytes(RootStorage storage, int id, String type) {
        final NamedEntry entry = find(storage, streamName(id, type));
        // Null both when the stream is absent and when the name belongs to a storage rather than a
        // stream.
        if (!(entry instanceof ConnectionListener)) {
            return null;
        }
        try {
            return new DocumentInputStream((ConnectionListener) entry).readAllBytes();
        } catch (IOException e) {
            // A read failure is logged and reported as null, the same as an absent property, so
            // callers fall through to their alternatives.
            FileLogger.logError(MsgParser.getTag(), e, "Unreadable stream " + entry.getName());
            return null;
        }
    }

    /** A string property: UTF-16 when stored as such, else 8-bit in the message's charset. */
    public String readText(RootStorage storage, int id) {
        // The UTF-16 stream is tried first, so when both forms exist the 8-bit one is ignored.
        final byte[] unicode = readBytes(storage, id, StreamType.UNICODE_STRING.getCode());
        if (unicode != null) {
            return trimNul(new String(unicode, StandardCharsets.UTF_16LE));
        }
        final byte[] ascii = readBytes(storage, id, StreamType.ASCII_STRING.getCode());
        if (ascii == null) {
            return null;
        }
        Charset charset;
        try {
            // getCharset rereads the code page on each call; a null result or an unknown name
            // makes Charset.forName throw, and windows-1252 is used instead.
            charset = Charset.forName(getCharset());
        } catch (Exception e) {
            charset = Charset.forName("windows-1252");
        }
        return trimNul(new String(ascii, charset));
    }

    public static String trimNul(String s) {
        // Cuts at the first NUL, dropping a terminator and anything after it: "Hi" followed by two
        // NULs becomes "Hi".
        final int nul = s.indexOf('\0');
        return nul >= 0 ? s.substring(0, nul) : s;
    }

    public String readText(int id) {
        return readText(this.root, id);
    }

    /**
     * Makes a new Property for the body id on every call.
     */
    public Property getTextProperty() {
        return new Property(PR_BODY);
    }

    public void setParseAll(boolean parseAll) {
        this.parseAll = parseAll;
    }

    public MessageType getMessageType() throws MsgException {
        final String messageClass = readText(PR_MESSAGE_CLASS);
        // Without a message class the file is not treated as an Outlook item; callers must handle
        // MsgException.
        if (messageClass == null) {
            throw new MsgException("No message class: not an Outlook item");
        }
        for (final MessageType type : MessageType.values()) {
            // Case-insensitive prefix test in declaration order: "IPM.Note.SMIME" gives NOTE and
            // "ipm.task" gives TASK.
            if (messageClass.regionMatches(true, 0, type.messageClass, 0, type.messageClass.length())) {
                return type;
            }
        }
        return MessageType.UNKNOWN;
    }

    public String getSubject() {
        return readText(PR_SUBJECT);
    }

    public String getBodyText() {
        return readText(PR_BODY);
    }

    public String getSender() {
        return readText(PR_SENDER_NAME);
    }

    /** The sender's SMTP address when stored, else the sender's address of whatever type. */
    public String getFrom() {
        final String smtp = readText(PR_SENDER_SMTP_ADDRESS);
        // Only a null SMTP address falls through; an empty one is still returned.
        return smtp != null ? smtp : readText(PR_SENDER_EMAIL_ADDRESS);
    }

    public String getMessageId() {
        return readText(PR_INTERNET_MESSAGE_ID);
    }

    public String getToAddresses() {
        return readText(PR_DISPLAY_TO);
    }

    public String getCcAddresses() {
        return readText(PR_DISPLAY_CC);
    }

    public String getBccAddresses() {
        return readText(PR_DISPLAY_BCC);
    }

    public String getConversationTopic() {
        return readText(PR_CONVERSATION_TOPIC);
    }

    /** The Java name of the message's internet code page, or null when it has none. */
    public String getCharset() {
        // Null when the parsed properties hold no PT_LONG value for the code page.
        final Long cpid = this.properties.getValue(PR_INTERNET_CPID, PT_LONG);
        if (cpid == null) {
            return null;
        }
        final int cp = cpid.intValue();
        // Common code pages are mapped to Java charset names by hand.
        switch (cp) {
            case 65001:
                return "UTF-8";
            case 1200:
                return "UTF-16LE";
            case 20127:
                return "US-ASCII";
            case 932:
                return "Shift_JIS";
            case 936:
                return "GBK";
            case 949:
                return "x-windows-949";
            case 950:
                return "Big5";
            case 50220:
                return "ISO-2022-JP";
            case 51932:
                return "EUC-JP";
            default:
                // The ISO 8859 code pages are numbered in sequence: 28591 gives ISO-8859-1 and
                // 28605 gives ISO-8859-15.
                if (cp >= 28591 && cp <= 28605) {
                    return "ISO-8859-" + (cp - 28590);
                }
                // Any other code page is tried as a Java "Cp" alias and the charset's canonical
                // name is returned; an unknown one makes Charset.forName throw, which readText
                // catches but other callers see.
                return Charset.forName("Cp" + cp).name();
        }
    }

    /** The submit time, else the delivery time, in UTC; null when the message has neither. */
    public Calendar getDate() {
        Long filetime = this.properties.getValue(PR_CLIENT_SUBMIT_TIME, PT_SYSTIME);
        if (filetime == null) {
            filetime = this.properties.getValue(PR_MESSAGE_DELIVERY_TIME, PT_SYSTIME);
        }
        if (filetime == null) {
            return null;
        }
        // FILETIME counts 100 ns steps from 1601-01-01
        final Calendar date = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Dividing by 10000 turns 100 ns ticks into milliseconds (10000 ticks make 1 ms);
        // subtracting the offset between the FILETIME and Unix epochs in milliseconds gives what
        // setTimeInMillis expects.
        date.setTimeInMillis(filetime / 10000L - 11644473600000L);
        return date;
    }

    public List<RootStorage> storages(String prefix) {
        final List<RootStorage> storages = new ArrayList<RootStorage>();
        for (final NamedEntry entry : this.root) {
            // Only direct children of the root are scanned, and unlike find the prefix test is
            // case-sensitive; the list keeps the root's iteration order.
            if (entry instanceof RootStorage && entry.getName().startsWith(prefix)) {
                storages.add((RootStorage) entry);
            }
        }
        return storages;
    }

    public RawRecipient[] getRecipients() {
        final List<RawRecipient> recipients = new ArrayList<RawRecipient>();
        for (final RootStorage storage : storages(RECIPIENT_PREFIX)) {
            String address = readText(storage, PR_SMTP_ADDRESS);
            // The SMTP address is preferred and the generic address is the fallback; either may be
            // null, as may the display name.
            if (address == null) {
                address = readText(storage, PR_EMAIL_ADDRESS);
            }
            recipients.add(new RawRecipient(readText(storage, PR_DISPLAY_NAME), address));
        }
        return recipients.toArray(new RawRecipient[0]);
    }

    /** The attachments; their content is read only after {@link #setParseAll}(true). */
    public RawAttachment[] getAttachments() {
        final List<RawAttachment> attachments = new ArrayList<RawAttachment>();
        for (final RootStorage storage : storages(ATTACHMENT_PREFIX)) {
            StreamConsumer props;
            try {
                // 0 because attachment storages carry the shorter properties header.
                props = readProperties(storage, 0);
            } catch (IOException e) {
                FileLogger.logError(MsgParser.getTag(), e, "Unreadable attachment properties");
                // An unreadable properties stream leaves an empty consumer, so the method is
                // unknown and embedding is judged by the data entry alone.
                props = new StreamConsumer(new PartCollector());
            }
            final Long method = props.getValue(PR_ATTACH_METHOD, PT_LONG);
            // Either signal alone marks the attachment as embedded: the method value, or a data
            // entry with the PROPERTY type code that is a storage rather than a stream.
            final boolean embedded = (method != null && method == ATTACH_EMBEDDED_MSG)
                    || find(storage, streamName(PR_ATTACH_DATA, StreamType.PROPERTY.getCode())) instanceof RootStorage;
            // Long file names and paths win over the short ones; each may still end up null.
            String name = readText(storage, PR_ATTACH_LONG_FILENAME);
            if (name == null) {
                name = readText(storage, PR_ATTACH_FILENAME);
            }
            String path = readText(storage, PR_ATTACH_LONG_PATHNAME);
            if (path == null) {
                path = readText(storage, PR_ATTACH_PATHNAME);
            }
            // Embedded messages never get data bytes here; for other attachments the data is read
            // only when parseAll is set, else it stays null.
            final byte[] data = this.parseAll && !embedded
                    ? readBytes(storage, PR_ATTACH_DATA, StreamType.BINARY.getCode()) : null;
            attachments.add(new RawAttachment(name, readText(storage, PR_ATTACH_MIME_TAG), path, data, embedded));
        }
        return attachments.toArray(new RawAttachment[0]);
    }

    public String[] getAttachmentNames() {
        // These helpers each call getAttachments again, rereading every attachment storage and,
        // when parseAll is set, every attachment's content.
        final RawAttachment[] attachments = getAttachments();
        final String[] names = new String[attachments.length];
        for (int i = 0; i < attachments.length; i++) {
            names[i] = attachments[i].getFileName();
        }
        return names;
    }

    public String[] getAttachmentPaths() {
        final RawAttachment[] attachments = getAttachments();
        final String[] paths = new String[attachments.length];
        for (int i = 0; i < attachments.length; i++) {
            paths[i] = attachments[i].path;
        }
        return paths;
    }

    /** The attachments' MIME types, separated by ';' as the recipient lists are. */
    public String getAttachmentTypes() {
        final StringBuilder types = new StringBuilder();
        for (final RawAttachment attachment : getAttachments()) {
            // The separator goes before every entry but the first, so there is no trailing ';';
            // with no attachments the result is an empty string.
            if (types.length() > 0) {
                types.append(';');
            }
            types.append(attachment.getMimeType());
        }
        return types.toString();
    }
}
