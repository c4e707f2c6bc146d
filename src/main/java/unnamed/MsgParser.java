/*
 * Reads a message file from a stream into one Message2 object. parse first fills the sender,
 * subject and body, then the metadata and recipients, then saves attachments, but only when the
 * reader reports a NOTE message type. Message2 is an inner class that uses the outer tag for
 * logging and keeps every field as it was read. Its To, Cc and Bcc getters split the stored
 * address strings on semicolons. They then pick recipients from recipientList by display name, so
 * they return empty or partial results until readMetadata has run.
 */
package unnamed;

import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class MsgParser {
    public static final String logTag = "Yb0";
    /**
     * Created once per parser, so a second parse call overwrites the scalar fields of the same
     * object and appends to its savedAttachments.
     */
    public Message2 message;
    public static final MsgReader.MessageType logLevel = MsgReader.MessageType.NOTE;

    public static String getTag() {
        return logTag;
    }
    public MsgParser() {
        message = new Message2();
    }

    public Message2 parse(InputStream msgIs) throws IOException {
        // On API level 25 and below nothing is read and the caller gets null instead of a message.
        if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.N_MR1){
            FileLogger.logInfo(getTag(),"Not supported opening msg file attachment Android 7 and below devices");
            return null;
        }
        MsgReader mf = new MsgReader(msgIs);
        try {
            // only NOTE messages are read
            if (logLevel.equals(mf.getMessageType())) {
                mf.setParseAll(true);
                message.readSenderAndSubject(mf);
                message.readMetadata(mf);
                message.saveAttachments(mf);
            }
        } catch (MsgException ex) {
            FileLogger.logError(getTag() + ": parseInputStream", ex);
        }
        return message;
    }

    /**
     * Non-static, so it can only exist alongside a MsgParser instance, whose getTag it uses for
     * logging.
     */
    public class Message2 {
        public String sender;
        public String subject;
        public String bodyText;
        public String messageId;
        public String from;
        public String ccAddresses;
        public String bccAddresses;
        public String toAddresses;
        public String transportHeaders;
        public String charset;
        public String[] attachmentNames;
        public String attachmentTypes;
        public String[] attachmentPaths;
        public RawAttachment[] attachments;
        public RawRecipient[] recipients;
        public String messageClass;
        public Calendar date;
        public String conversationTopic;
        public String plainTextBody;
        /**
         * Never cleared, so each saveAttachments call adds to the entries already present.
         */
        public List<SavedAttachment> savedAttachments = new ArrayList<>();
        public List<NameAddress> recipientList = new ArrayList<>();

        public List<SavedAttachment> getSavedAttachments() {
            return savedAttachments;
        }

        public List<NameAddress> getToRecipients() {
            List<NameAddress> recipients = new ArrayList<>();
            if (toAddresses == null) {
                return recipients;
            }
            // Only whitespace after a semicolon is removed: " Ann;  Bob" becomes [Ann, Bob].
            // Recipients are matched by exact, case-sensitive display name, not by address; one
            // without a display name matches none.
            List<String> toList = Arrays.asList(toAddresses.trim().replaceAll(";\\s+",";").split(";"));
            for (NameAddress nameAddress : recipientList) {
                if (nameAddress.getName() != null && toList.contains(nameAddress.getName().trim())) {
                    recipients.add(nameAddress);
                }
            }
            return recipients;
        }

        /**
         * Matches by display name in the same way as getToRecipients. A recipient named in more
         * than one list is returned by each matching getter.
         */
        public List<NameAddress> getBccRecipients() {
            List<NameAddress> bccRecipients = new ArrayList<>();
            if (bccAddresses == null) {
                return bccRecipients;
            }
            List<String> bccList = Arrays.asList(bccAddresses.trim().replaceAll(";\\s+",";").split(";"));
            for (NameAddress nameAddress : recipientList) {
                if (nameAddress.getName() != null && bccList.contains(nameAddress.getName().trim())) {
                    bccRecipients.add(nameAddress);
                }
            }
            return bccRecipients;
        }

        public String getConversationTopic() {
            return conversationTopic;
        }

        public String getFrom() {
            return from;
        }


        public String getTransportHeaders() {
            return transportHeaders;
        }

        public String getSender() {
            return sender;
        }

        public Calendar getDate() {
            return date;
        }

        public String getPlainTextBody() {
            return plainTextBody;
        }

        public String getBodyText() {
            return bodyText;
        }

        public String getMessageId() {
            return messageId;
        }

        public String getSubject() {
            return subject;
        }

        /**
         * A null ccAddresses yields an empty list rather than null.
         */
        public List<NameAddress> getCcRecipients() {
            List<NameAddress> recipients = new ArrayList<>();
            if (ccAddresses == null) {
                return recipients;
            }
            List<String> ccList = Arrays.asList(ccAddresses.trim().replaceAll(";\\s+",";").split(";"));
            for (NameAddress nameAddress : recipientList) {
                if (nameAddress.getName() != null && ccList.contains(nameAddress.getName().trim())) {
                    recipients.add(nameAddress);
                }
            }
            return recipients;
        }

        /**
         * AttachmentSaver instances are stored in a list of SavedAttachment, so the saver itself
         * is the saved result.
         */
        public void saveAttachments(MsgReader mf) {
            attachments = mf.getAttachments();
            for (RawAttachment sourceAttachment : attachments) {
                // Embedded attachments are skipped. A save failure is only logged, and that saver
                // is not added to savedAttachments.
                if (!sourceAttachment.isEmbedded()) {
                    AttachmentSaver attachmentSaver = new AttachmentSaver();
                    try {
                        attachmentSaver.save(sourceAttachment);
                        savedAttachments.add(attachmentSaver);
                    } catch (Exception ex) {
                        FileLogger.logInfo(getTag(), "saveAttachments: " + ex.getMessage());
                    }
                }
            }
        }

        /**
         * Replaces recipientList with one NameAddress per raw recipient, in reader order. A
         * recipient whose display name is null is kept here but never returned by the To, Cc or
         * Bcc getters.
         */
        public final void loadRecipients(MsgReader mf) {
            recipients = mf.getRecipients();
            recipientList = new ArrayList<>();
            for (RawRecipient recipient : recipients) {
                String displayName = recipient.getDisplayName();
                String address = recipient.getAddress();
                NameAddress nameAddress = new NameAddress();
                nameAddress.setName(displayName);
                nameAddress.setEmail(address);
                recipientList.add(nameAddress);
            }
        }

        /**
         * Reads the body text along with sender and subject. A MsgException here stops parse
         * before the metadata is read.
         */
        public void readSenderAndSubject(MsgReader mf) throws MsgException {
            sender = mf.getSender();
            subject = mf.getSubject();
            bodyText = mf.getBodyText();
        }

        /**
         * The first six reads pass any MsgException to parse, leaving every later field, including
         * recipients, unset. The four guarded reads below instead swallow any exception, and a
         * failed field keeps its earlier value.
         */
        public void readMetadata(MsgReader mf) throws MsgException {
            messageId = mf.getMessageId();
            from = mf.getFrom();
            ccAddresses = mf.getCcAddresses();
            bccAddresses = mf.getBccAddresses();
            toAddresses = mf.getToAddresses();
            transportHeaders = mf.readText(MsgReader.PR_TRANSPORT_MESSAGE_HEADERS);
            try {
                charset = mf.getCharset();
            } catch (Exception ex) {
                FileLogger.logError(getTag(),ex);
            }
            try {
                attachmentNames = mf.getAttachmentNames();
            } catch (Exception ex) {
                FileLogger.logError(getTag(),ex);
            }
            try {
                attachmentTypes = mf.getAttachmentTypes();
            } catch (Exception ex) {
                FileLogger.logError(getTag(),ex);
            }
            try {
                attachmentPaths = mf.getAttachmentPaths();
            } catch (Exception ex) {
                FileLogger.logError(getTag(),ex);
            }
            messageClass = mf.getMessageType().toString();
            date = mf.getDate();
            conversationTopic = mf.getConversationTopic();
            // The body is read from whatever property id the reader reports as its text property.
            plainTextBody = mf.readText(mf.getTextProperty().getId());
            // Runs last, so recipients are loaded only if every read before it succeeded.
            loadRecipients(mf);
        }
    }
}
