/*
 * Reports a message as phishing by building a new message to the given addresses and queuing it
 * through EasSyncTask.ensureOutbox. reportPhishingForward sends a message that points at the
 * original by sourceKey, with an empty body and the caller's code as intro text.
 * reportPhishingMime downloads the original's full MIME into a cache file and attaches it as
 * message/rfc822. canSmartForward checks account and message conditions for smart forwarding. Each
 * method looks up the message and account by id first; each missing input is logged and returns
 * false, and the report methods also turn any exception into a logged false.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import com.zalrenex.maas360.emailcommon.adrms.RightsManagementTemplate;

import java.io.File;
import java.util.ArrayList;

public class PhishingReporter {

    public static final String TAG = "Qa0";

    /**
     * Returns true once the message is queued. An empty or null recipient list is rejected before
     * anything is built.
     */
    public static boolean reportPhishingForward(Context context, long accountId, long messageId, ArrayList<String> to, String px0Code) {
        try {
            FileLogger.logInfo(TAG, "reportPhishingForward messageId=" + messageId + " accountId=" + accountId + " emails=" + to);
            Account2.EmailMessage2 msg = Account2.EmailMessage2.getMessageById(context, messageId);
            if (msg == null) {
                FileLogger.logError(TAG, "Message could not be found");
                return false;
            }
            EmailAccount acct = EmailAccount.getAccountById(context, accountId);
            if (acct == null) {
                FileLogger.logError(TAG, "Account could not be found");
                return false;
            }
            if (to == null || to.size() == 0) {
                FileLogger.logError(TAG, "No emails to send phishing message to");
                return false;
            }
            Account2.EmailMessage2 phishingMessage = new Account2.EmailMessage2();
            phishingMessage.timeStamp = System.currentTimeMillis();
            // The subject comes from a string resource formatted with the original subject, while
            // threadTopic keeps the original subject unchanged.
            phishingMessage.subject = context.getString(R.string.report_phishing_email_subject, msg.subject);
            phishingMessage.threadTopic = msg.subject;
            phishingMessage.fromList = acct.emailAddress;
            // One ContactPair per address, packed into a single toList value; duplicate addresses
            // are kept.
            ContactPair[] contacts = new ContactPair[to.size()];
            int i = 0;
            for (String email : to) {
                contacts[i++] = new ContactPair(email);
            }
            phishingMessage.toList = ContactPair.pack(contacts);
            phishingMessage.sourceKey = msg.id;
            phishingMessage.text = "";
            phishingMessage.introText = px0Code;
            phishingMessage.flagLoaded = 1;
            phishingMessage.flags |= 0x2;
            EasSyncTask.ensureOutbox(context, accountId, phishingMessage);
            // Blocks the calling thread for five seconds after queuing. If interrupted, the catch
            // below returns false although the message is already queued.
            Thread.sleep(5000);
            return true;
        } catch (Exception ex) {
            FileLogger.logError(TAG, ex);
            return false;
        }
    }

    /**
     * Synchronized on the class, so two MIME reports never run at the same time.
     */
    public static synchronized boolean reportPhishingMime(Context context, long accountId, long messageId, ArrayList<String> to) {
        try {
            FileLogger.logInfo(TAG, "reportPhishingMime messageId=" + messageId + " accountId=" + accountId + " emails=" + to);
            Account2.EmailMessage2 msg = Account2.EmailMessage2.getMessageById(context, messageId);
            if (msg == null) {
                FileLogger.logError(TAG, "Message could not be found");
                return false;
            }
            EmailAccount acct = EmailAccount.getAccountById(context, accountId);
            if (acct == null) {
                FileLogger.logError(TAG, "Account could not be found");
                return false;
            }
            if (to == null || to.size() == 0) {
                FileLogger.logError(TAG, "No emails to send phishing message to");
                return false;
            }
            
            EasSyncTask syncTask;
            // The download implementation depends on whether the account is non-EWS.
            if (acct.isNonEwsAccount()) {
                syncTask = ReaderOptions.createForAccount(context, acct.id);
            } else {
                syncTask = EwsSyncService.createForAccount(context, acct);
            }
            // On success the cache file is kept, because the attachment refers to it by URI. Both
            // failure paths below delete it.
            File file = new File(context.getCacheDir(), "phishing" + System.currentTimeMillis());
            file.createNewFile();
            boolean downloaded = syncTask.downloadFile(msg, file);
            if (!downloaded) {
                FileLogger.logError(TAG, "Failed to download MIME for message");
                file.delete();
                return false;
            }
            // Catches a download that reports success but leaves the file missing or empty.
            if (!file.exists() || file.length() <= 0) {
                FileLogger.logError(TAG, "Phishing message MIME size is zero, cannot send message");
                file.delete();
                return false;
            }
            Account2.EmailMessage2 phishingMessage = new Account2.EmailMessage2();
            phishingMessage.timeStamp = System.currentTimeMillis();
            // Unlike the forward route, threadTopic here gets the formatted report subject.
            phishingMessage.threadTopic = phishingMessage.subject = context.getString(R.string.report_phishing_email_subject, msg.subject);
            phishingMessage.fromList = acct.emailAddress;
            ContactPair[] contacts = new ContactPair[to.size()];
            int i = 0;
            for (String email : to) {
                contacts[i++] = new ContactPair(email);
            }
            phishingMessage.toList = ContactPair.pack(contacts);
            phishingMessage.flagLoaded = 1;

            Account2.CalendarAttachment attachment = new Account2.CalendarAttachment();
            attachment.setContentUri(Uri.fromFile(file).toString());
            attachment.flags = 3;
            attachment.fileName = "email.eml";
            attachment.mimeType = "message/rfc822";
            // The size is taken from the file after download, so it matches what will be attached.
            attachment.size = file.length();
            phishingMessage.attachments = new ArrayList<>();
            phishingMessage.attachments.add(attachment);

            EasSyncTask.ensureOutbox(context, accountId, phishingMessage);
            return true;
        } catch (Exception ex) {
            FileLogger.logError(TAG, ex);
            return false;
        }
    }

    /**
     * Returns true only if every check below passes, and logs each condition's value when one
     * fails. Unlike the report methods, it catches no exceptions.
     */
    public static boolean canSmartForward(Context context, long accountId, long messageId) {
        Account2.EmailMessage2 msg = Account2.EmailMessage2.getMessageById(context, messageId);
        if (msg == null) {
            FileLogger.logError(TAG, "Message could not be found");
            return false;
        }
        EmailAccount acct = EmailAccount.getAccountById(context, accountId);
        if (acct == null) {
            FileLogger.logError(TAG, "Account could not be found");
            return false;
        }

        boolean accountSupportsSmartForward = (acct.flags & 0x80) != 0;
        // Only non-EWS accounts can pass the version check, so every EWS account counts as below
        // 14.0 here.
        boolean easMinVersionIs14 = (acct.isNonEwsAccount() && ExchangeUtils.parseProtocolVersion(acct.protocolVersion).doubleValue() >= 14.0);
        boolean isSmime = msg.smimeSigned || msg.smimeEncrypted;
        RightsManagementTemplate rightsManagementTemplate = RightsManagementTemplate.fromJson(msg.rightsManagementInfo);
        // A null template, meaning no rights information was parsed, does not block forwarding.
        boolean rightsManagementBlocked = rightsManagementTemplate != null && !rightsManagementTemplate.mForwardAllowed;
        // A null server name counts as neither Lotus nor GSE.
        boolean isLotus = acct.serverName != null && acct.serverName.toLowerCase().contains("lotus");
        boolean isGoogleServer = acct.serverName != null && acct.serverName.equals("GSE");
        // Below 14.0, a message found by a server search (search info but no server id) cannot be smart-forwarded.
        boolean oldEasSmartForward = !easMinVersionIs14 && msg.protocolSearchInfo != null && msg.serverId == null;

        boolean canSmartForwardMessage = !isSmime && !isLotus && !isGoogleServer && !oldEasSmartForward && accountSupportsSmartForward && !rightsManagementBlocked;
        if (!canSmartForwardMessage) {
            FileLogger.logError(TAG, "Cannot SmartForward phishing message, smime=" + isSmime + " isLotus=" + isLotus + " isGoogleServer=" + isGoogleServer + " oldEasSmartForward=" + oldEasSmartForward + " accountSupportsSmartForward=" + accountSupportsSmartForward + " rightsManagementBlocked=" + rightsManagementBlocked);
            return false;
        }
        return true;
    }
}
