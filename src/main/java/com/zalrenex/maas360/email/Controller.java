package com.zalrenex.maas360.email;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.fragment.app.FragmentActivity;

import com.zalrenex.maas360.android.pim.R;
import com.zalrenex.maas360.emailcommon.adrms.RightsManagementTemplate;
import com.zalrenex.maas360.exchange.ExchangeService;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import unnamed.Account2;
import unnamed.AppContext;
import unnamed.AttachmentDownloader;
import unnamed.AttachmentUtils;
import unnamed.CalendarProviderUris;
import unnamed.CipherConfig;
import unnamed.CipherInput;
import unnamed.CodedException;
import unnamed.CollectionUtils;
import unnamed.ContactFolderManager;
import unnamed.ContactPair;
import unnamed.EmailAccount;
import unnamed.EmailBodyStore;
import unnamed.EmailService;
import unnamed.EmailServiceCallback;
import unnamed.EncryptedInputStream;
import unnamed.FileLogger;
import unnamed.IoUtils;
import unnamed.ItemUpdate;
import unnamed.KeyScope;
import unnamed.Mailbox2;
import unnamed.MessageSyncHelper;
import unnamed.MsgParser;
import unnamed.NameAddress;
import unnamed.NoteFolderManager;
import unnamed.PendingOperation;
import unnamed.ProtectionInfo;
import unnamed.RpmsgParser;
import unnamed.SmimeUtils;
import unnamed.SyncProviderHelper;
import unnamed.TaskFolderUtils;
import unnamed.TasksContract;

/**
 * The screens' and services' way to change mail data: accounts and message state go to the email
 * provider, which keeps what the server has to learn for the next sync. Work the server must do
 * (syncs, full messages, attachments, meeting responses, searches, the outbox) goes to the sync
 * service through its EmailService binder; its progress comes back to the registered callbacks.
 */
public class Controller {
    public static final String TAG = "Controller";

    /** Mailbox types: drafts, outbox, trash, search results. */
    public static final int TYPE_DRAFTS = 3;
    public static final int TYPE_OUTBOX = 4;
    public static final int TYPE_TRASH = 6;
    public static final int TYPE_SEARCH = 8;
    /** Holds the messages opened from files (.eml, .msg, .rpmsg): no list shows it, no sync touches it. */
    public static final int TYPE_ATTACHMENT = 257;

    public static Controller instance;

    public final Context context;

    public final Set<Callback> listeners = new CopyOnWriteArraySet<Callback>();

    /**
     * Progress of the work given to the sync service. Every method does nothing by default; a
     * listener overrides those it cares about, and runs only while registered.
     */
    public abstract static class Callback {
        public volatile boolean registered;

        public void setRegistered(boolean registered) {
            this.registered = registered;
        }

        public boolean isRegistered() {
            return registered;
        }

        public void onMessageStatus(CodedException error, long accountId, long mailboxId, long messageId, int progress,
                int acceptedCount, String emailAddress, String trigger) {
        }

        public void onPendingOperation(PendingOperation operation) {
        }

        public void onMailboxStatus(CodedException error, long accountId, long mailboxId, int progress) {
        }

        public void loadAttachmentCallback(CodedException error, long accountId, long messageId, long attachmentId,
                int progress, int size, String name, String contentType) {
        }

        public void onMessagesStatus(CodedException error, long accountId, long mailboxId, int progress,
                int errorCount, ArrayList<Long> changeList) {
        }

        public void onFolderListStatus(CodedException error, long accountId, long mailboxId, int progress) {
        }

        public void onAccountStatus(CodedException error, long accountId, int progress) {
        }

        public void onResponse(int status) {
        }
    }

    /**
     * A call to make on the sync service once it is bound.
     */
    public interface ServiceCall {
        void run(EmailService service) throws RemoteException;
    }

    public EmailService service;
    public final ArrayList<ServiceCall> pendingCalls = new ArrayList<ServiceCall>();
    public boolean binding;

    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            List<ServiceCall> calls;
            synchronized (Controller.this) {
                service = EmailService.Stub.asInterface(binder);
                binding = false;
                calls = new ArrayList<ServiceCall>(pendingCalls);
                pendingCalls.clear();
            }
            if (service == null) {
                // A host that has no sync service to hand out: the calls are dropped, as when the
                // bind fails.
                FileLogger.logError(TAG, "The sync service can't be bound");
                return;
            }
            service.registerListener(serviceCallback);
            for (ServiceCall call : calls) {
                run(service, call);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (Controller.this) {
                service = null;
            }
        }
    };

    public Controller(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized Controller getInstance(Context context) {
        if (instance == null) {
            instance = new Controller(context);
        }
        return instance;
    }

    public void addResultCallback(Callback listener) {
        listener.setRegistered(true);
        listeners.add(listener);
    }

    public void removeResultCallback(Callback listener) {
        listener.setRegistered(false);
        listeners.remove(listener);
    }

    /**
     * Runs the call on the sync service, binding it first when needed.
     */
    public void callService(ServiceCall call) {
        EmailService bound;
        synchronized (this) {
            bound = service;
            if (bound == null) {
                pendingCalls.add(call);
                if (!binding) {
                    binding = context.bindService(new Intent(context, ExchangeService.class), connection,
                            Context.BIND_AUTO_CREATE);
                    if (!binding) {
                        FileLogger.logError(TAG, "The sync service can't be bound");
                        pendingCalls.clear();
                    }
                }
                return;
            }
        }
        run(bound, call);
    }

    private static void run(EmailService service, ServiceCall call) {
        try {
            call.run(service);
        } catch (RemoteException e) {
            FileLogger.logError(TAG, e, "Sync service call failed");
        }
    }

    private static CodedException errorOf(int code) {
        return code == 0 ? null : new CodedException(code);
    }

    /**
     * The sync service's reports, handed to the listeners with the ids they know.
     */
    public final EmailServiceCallback.Stub serviceCallback = new EmailServiceCallback.Stub() {
        /**
         * A message load: progress 100 when it loaded, -1 when it failed.
         */
        @Override
        public void onProgress(long messageId, int progress) {
            Account2.EmailMessage2 message = Account2.EmailMessage2.getMessageById(context, messageId);
            if (message == null) {
                return;
            }
            for (Callback listener : listeners) {
                listener.onMessageStatus(progress < 0 ? new CodedException(1) : null, message.accountKey,
                        message.mailboxKey, messageId, progress, 0, null, null);
            }
        }

        @Override
        public void onMessageUpdate(long messageId, long mailboxId, int unreadCount, int flaggedCount,
                int syncDirection, String subject, String envelope) {
            long accountId = Account2.EmailMessage2.getColumnLong(context, messageId, "accountKey");
            for (Callback listener : listeners) {
                listener.onMessageStatus(null, accountId, mailboxId, messageId, 100, unreadCount, subject, envelope);
            }
        }

        /**
         * A mailbox sync: status 1 while it runs (with its progress), 0 when it ended well, else the
         * error it ended with.
         */
        @Override
        public void onMailboxStatus(long mailboxId, int status, int progress) {
            Mailbox2 mailbox = Mailbox2.getMailboxById(context, mailboxId);
            long accountId = mailbox != null ? mailbox.accountKey : -1;
            CodedException error = status == 1 ? null : errorOf(status);
            for (Callback listener : listeners) {
                listener.onMailboxStatus(error, accountId, mailboxId, status == 1 ? progress : 100);
            }
        }

        @Override
        public void onAttachmentStatus(long attachmentId, int status, int progress) {
            if (status != 1) {
                AttachmentDownloader.remove(attachmentId);
            }
            Account2.CalendarAttachment attachment =
                    Account2.CalendarAttachment.restoreAttachmentWithId(context, attachmentId);
            if (attachment == null) {
                return;
            }
            CodedException error = status == 1 ? null : errorOf(status);
            for (Callback listener : listeners) {
                listener.loadAttachmentCallback(error, attachment.accountKey, attachment.messageKey,
                        attachmentId, progress, (int) attachment.size, attachment.fileName, attachment.mimeType);
            }
        }

        @Override
        public void onSearchResult(long mailboxId, String query, int totalCount, int resultCount) {
            for (Callback listener : listeners) {
                listener.onResponse(totalCount);
            }
        }

        @Override
        public void onSendResult(long messageId, int status, int progress) {
            long accountId = Account2.EmailMessage2.getColumnLong(context, messageId, "accountKey");
            for (Callback listener : listeners) {
                listener.onMessageStatus(errorOf(status), accountId, -1, messageId, progress, 0, null, null);
            }
        }
    };

    /**
     * Deletes the account with its mailboxes, messages, host auths, policy, attachment and body
     * files, tasks, contacts, notes and calendars, and removes its system account. Returns false
     * when there was no such account or the delete failed.
     */
    public boolean deleteAccount(long accountId, Context context) {
        try {
            EmailAccount account = EmailAccount.getAccountById(context, accountId);
            if (account == null) {
                FileLogger.logWarning(TAG, "deleteAccount: no account " + accountId);
                return false;
            }
            // Its syncs stop with it: the account's Ping would loop on for the account made again under its id. Its
            // row goes before a stopped sync can end (which it does under the sync lock), or the sync service would
            // start the sync again for the account it still found
            int deleted;
            synchronized (ExchangeService.getSyncLock()) {
                ExchangeService.stopAccountSync(accountId);
                deleted = context.getContentResolver().delete(
                        ContentUris.withAppendedId(EmailAccount.ACCOUNT_URI, accountId), null, null);
            }
            AttachmentUtils.deleteAttachmentFiles(context, accountId);
            EmailBodyStore.deleteBodyDirectory(context, accountId);
            // Its tasks carry the id of its tasks account (named by its address), not the mail account's
            TaskFolderUtils.deleteAllTaskData(context, CollectionUtils.getFirstRowLong(context,
                    SyncProviderHelper.accountUriByName(TasksContract.TaskAccounts.CONTENT_URI, account.emailAddress),
                    Account2.ID_PROJECTION, null, null, null, 0, -1L), account.emailAddress);
            ContactFolderManager.deleteAllContactData(context, account.emailAddress);
            NoteFolderManager.deleteAllNotes(context, accountId, account.emailAddress);
            context.getContentResolver().delete(CalendarProviderUris.CalendarsTable.CONTENT_URI, "account_name=?",
                    new String[] {account.emailAddress});
            if (account.emailAddress != null && !account.hasDelegateParent()) {
                AccountManager.get(context).removeAccountExplicitly(
                        new Account(account.emailAddress, "com.zalrenex.maas360.exchange"));
            }
            return deleted > 0;
        } catch (Exception e) {
            FileLogger.logError(TAG, e, "deleteAccount failed for " + accountId);
            return false;
        }
    }

    public void setMessageRead(long messageId, boolean isRead) {
        ContentValues cv = new ContentValues();
        cv.put("flagRead", isRead ? 1 : 0);
        Account2.updateById(context, Account2.EmailMessage2.CONTENT_URI, messageId, cv);
    }

    public void setMessageFavorite(long messageId, boolean isFavorite) {
        ContentValues cv = new ContentValues();
        cv.put("flagFavorite", isFavorite ? 1 : 0);
        Account2.updateById(context, Account2.EmailMessage2.CONTENT_URI, messageId, cv);
    }

    /**
     * A message outside the trash moves to the account's trash; one in the trash, or of an
     * account without a trash folder, is deleted.
     */
    public void deleteMessage(long messageId) {
        Account2.EmailMessage2 message = Account2.EmailMessage2.getMessageById(context, messageId);
        if (message == null) {
            return;
        }
        long trashId = Mailbox2.findMailboxIdOfType(context, message.accountKey, TYPE_TRASH);
        if (trashId == -1 || message.mailboxKey == trashId) {
            Account2.delete(context, Account2.EmailMessage2.CONTENT_URI, messageId);
        } else {
            ContentValues cv = new ContentValues();
            cv.put("mailboxKey", trashId);
            Account2.updateById(context, Account2.EmailMessage2.CONTENT_URI, messageId, cv);
        }
    }

    public void discardMessages(long[] messageIds) {
        for (long messageId : messageIds) {
            deleteMessage(messageId);
        }
    }

    /**
     * Deletes (as deleteMessage does) every message of the conversations of the mailbox.
     */
    public void deleteMessages(long mailboxId, long listId, long[] conversationIds) {
        for (long conversationId : conversationIds) {
            Cursor c = context.getContentResolver().query(Account2.EmailMessage2.CONTENT_URI, Account2.ID_PROJECTION,
                    "conversationId=? and mailboxKey=?",
                    new String[] {Long.toString(conversationId), Long.toString(mailboxId)}, null);
            if (c == null) {
                continue;
            }
            try {
                while (c.moveToNext()) {
                    deleteMessage(c.getLong(0));
                }
            } finally {
                c.close();
            }
        }
    }

    /**
     * A reported phishing message leaves the mailbox the way a deleted one does.
     */
    public void processReportedMessage(long messageId) {
        deleteMessage(messageId);
    }

    /**
     * Removes an attachment of a draft with its file.
     */
    public void deleteAttachment(long attachmentId) {
        Account2.CalendarAttachment attachment =
                Account2.CalendarAttachment.restoreAttachmentWithId(context, attachmentId);
        if (attachment == null) {
            return;
        }
        AttachmentUtils.deleteAttachment(context, attachment.accountKey, attachmentId);
        Account2.delete(context, Account2.CalendarAttachment.CONTENT_URI, attachmentId);
    }

    /**
     * The ids, of those given, of messages still stored in the mailbox; at most limit of them
     * unless limit is -1.
     */
    public static List<Long> filterMessageIds(Activity activity, int limit, long mailboxId, List<Long> messageIds) {
        List<Long> result = new ArrayList<Long>();
        for (Long messageId : messageIds) {
            if (limit != -1 && result.size() >= limit) {
                break;
            }
            if (Account2.EmailMessage2.getColumnLong(activity, messageId, "mailboxKey") == mailboxId) {
                result.add(messageId);
            }
        }
        return result;
    }

    /**
     * The account's mailbox of the type, made when the account has none yet.
     */
    public long findOrCreateMailboxId(long accountId, int type) {
        long mailboxId = Mailbox2.findMailboxIdOfType(context, accountId, type);
        if (mailboxId == -1) {
            Mailbox2 mailbox = Mailbox2.createOfType(accountId, type, context.getString(mailboxNameOf(type)));
            mailbox.save(context);
            mailboxId = mailbox.id;
        }
        return mailboxId;
    }

    private static int mailboxNameOf(int type) {
        switch (type) {
            case TYPE_DRAFTS:
                return R.string.mailbox_name_server_drafts;
            case TYPE_OUTBOX:
                return R.string.mailbox_name_server_outbox;
            case TYPE_TRASH:
                return R.string.mailbox_name_server_trash;
            default:
                return R.string.mailbox_name_server_search;
        }
    }

    /**
     * Stores the message, its body and its attachments in the account's mailbox of the type.
     */
    public void saveToMailbox(Account2.EmailMessage2 message, int mailboxType) {
        message.mailboxKey = findOrCreateMailboxId(message.accountKey, mailboxType);
        if (message.isSaved()) {
            message.update(context, message.toContentValues());
        } else {
            message.save(context);
        }
        Account2.MessageBodies body = Account2.MessageBodies.load(context, message.id);
        if (body == null) {
            body = new Account2.MessageBodies();
        }
        body.messageKey = message.id;
        body.text = message.text;
        body.html = message.html;
        body.textReply = message.textReply;
        body.htmlReply = message.htmlReply;
        body.introText = message.introText;
        body.sourceKey = message.sourceKey;
        if (body.isSaved()) {
            body.update(context, body.toContentValues());
        } else {
            body.save(context);
        }
        if (message.attachments != null) {
            for (Account2.CalendarAttachment attachment : message.attachments) {
                attachment.messageKey = message.id;
                attachment.accountKey = message.accountKey;
                if (attachment.isSaved()) {
                    attachment.update(context, attachment.toContentValues());
                } else {
                    attachment.save(context);
                }
            }
        }
    }

    /**
     * Puts the message into the outbox and has the sync service send it.
     */
    public void sendMessage(Account2.EmailMessage2 message) {
        saveToMailbox(message, TYPE_OUTBOX);
        resendOutbox(message.accountKey);
    }

    /**
     * Has the sync service send what waits in the account's outbox.
     */
    public void resendOutbox(final long accountId) {
        callService(new ServiceCall() {
            @Override
            public void run(EmailService service) throws RemoteException {
                service.dispose(accountId);
            }
        });
    }

    public void syncMailbox(final long mailboxId, long accountId, final boolean userRequest) {
        callService(new ServiceCall() {
            @Override
            public void run(EmailService service) throws RemoteException {
                service.setStarred(mailboxId, userRequest);
            }
        });
    }

    /**
     * Has the sync service fetch the rest of the message: its full body, or with mime set its MIME
     * source.
     */
    public void loadMessageForView(final long messageId, final boolean mime) {
        callService(new ServiceCall() {
            @Override
            public void run(EmailService service) throws RemoteException {
                service.setActive(messageId, mime);
            }
        });
    }

    public void loadFullMessage(long messageId, boolean draft) {
        loadMessageForView(messageId, false);
    }

    public void loadAttachment(final long attachmentId, long accountId, long messageId) {
        AttachmentDownloader.add(attachmentId);
        callService(new ServiceCall() {
            @Override
            public void run(EmailService service) throws RemoteException {
                service.setEnabled(attachmentId, false);
            }
        });
    }

    public void cancelLoadAttachment(final long attachmentId, long accountId, long messageId) {
        AttachmentDownloader.remove(attachmentId);
        callService(new ServiceCall() {
            @Override
            public void run(EmailService service) throws RemoteException {
                service.remove(attachmentId);
            }
        });
    }

    /**
     * Searches the server for the next results of the search, which go to the account's search
     * mailbox; newSearch first empties it.
     */
    public void loadMailbox(final long accountId, final ItemUpdate searchInfo, boolean newSearch) {
        final long searchMailboxId = findOrCreateMailboxId(accountId, TYPE_SEARCH);
        if (newSearch) {
            context.getContentResolver().delete(Account2.EmailMessage2.SYNCED_CONTENT_URI, "mailboxKey=?",
                    new String[] {Long.toString(searchMailboxId)});
        }
        callService(new ServiceCall() {
            @Override
            public void run(EmailService service) throws RemoteException {
                int total = service.updateItem(accountId, searchInfo, searchMailboxId);
                for (Callback listener : listeners) {
                    listener.onResponse(total);
                }
            }
        });
    }

    public void sendMeetingResponse(final String attendeeStatus, final long messageId, final int response,
            final boolean thisInstanceOnly, final long oldStartTime, final long oldEndTime) {
        callService(new ServiceCall() {
            @Override
            public void run(EmailService service) throws RemoteException {
                service.scheduleSync(attendeeStatus, messageId, response, thisInstanceOnly, oldStartTime,
                        oldEndTime);
            }
        });
    }

    /**
     * The invite was answered: it leaves the list of invites waiting for an answer.
     */
    public static void markInviteResponded(FragmentActivity activity, long messageId) {
        ContentValues cv = new ContentValues();
        cv.put("inviteResponse", 1);
        Account2.updateById(activity, Account2.EmailMessage2.CONTENT_URI, messageId, cv);
    }

    /**
     * The meeting of the message was answered with new times: the message is loaded again from
     * the server, with the meeting as the organizer keeps it.
     */
    public void updateMeetingTime(long messageId) {
        loadMessageForView(messageId, false);
    }

    /**
     * The message changed outside its screens: they load it again.
     */
    public static void refreshMessage(Context context, long messageId) {
        context.getContentResolver().notifyChange(
                ContentUris.withAppendedId(Account2.EmailMessage2.NOTIFIER_URI, messageId), null);
    }

    /**
     * Reads a .eml file into a message of the default account's attachment mailbox, with its body
     * and attachments; null when there is no account or the file can't be read.
     */
    public Account2.EmailMessage2 loadEml(Uri uri) {
        EmailAccount account = EmailAccount.getAccountById(context, EmailAccount.getDefaultAccountId(context));
        InputStream in = null;
        try {
            in = openMessageFile(uri);
            CipherInput mime = new CipherInput(SmimeUtils.systemProps, in);
            Account2.EmailMessage2 message = newFileMessage(account);
            MessageSyncHelper.parseMimeHeaders(message, mime);
            MessageSyncHelper.processMimePart(context, account, message, mime, false);
            return saveFileMessage(message);
        } catch (Exception e) {
            FileLogger.logError(TAG, e, "Could not read the message file");
            return null;
        } finally {
            IoUtils.closeInputStream(in);
        }
    }

    /**
     * Reads an Outlook .msg file as loadEml reads a .eml file.
     */
    public Account2.EmailMessage2 loadMsg(Uri uri) {
        EmailAccount account = EmailAccount.getAccountById(context, EmailAccount.getDefaultAccountId(context));
        InputStream in = null;
        try {
            in = openMessageFile(uri);
            MsgParser.Message2 msg = new MsgParser().parse(in);
            if (msg == null) {
                return null;
            }
            Account2.EmailMessage2 message = newFileMessage(account);
            message.subject = msg.getSubject();
            if (msg.getFrom() != null) {
                message.fromList = new ContactPair(msg.getFrom(), msg.getSender()).toString();
            }
            if (msg.recipientList != null) {
                message.toList = addressList(msg.getToRecipients());
                message.ccList = addressList(msg.getCcRecipients());
                message.bccList = addressList(msg.getBccRecipients());
            }
            message.messageId = msg.getMessageId();
            if (msg.getDate() != null) {
                message.timeStamp = msg.getDate().getTimeInMillis();
            }
            message.text = msg.getBodyText();
            for (unnamed.SavedAttachment attachment : msg.getSavedAttachments()) {
                if (attachment.content != null) {
                    MessageSyncHelper.saveMimeAttachment(context, account, message, attachment.fileName,
                            attachment.mimeType, new ByteArrayInputStream(attachment.content), false, null, false);
                }
            }
            return saveFileMessage(message);
        } catch (Exception e) {
            FileLogger.logError(TAG, e, "Could not read the .msg file");
            return null;
        } finally {
            IoUtils.closeInputStream(in);
        }
    }

    /**
     * Reads a rights-protected message from its decrypted stream: the body and attachments come
     * from the stream, the header fields from the message that carried the file (when known), and
     * the rights the user holds on it become the message's rights template.
     */
    public Account2.EmailMessage2 loadRpmsg(InputStream stream, ProtectionInfo protectionInfo,
            Account2.EmailMessage2 carrier) {
        long accountId = carrier != null ? carrier.accountKey : EmailAccount.getDefaultAccountId(context);
        EmailAccount account = EmailAccount.getAccountById(context, accountId);
        try {
            RpmsgParser rpmsg = new RpmsgParser(stream);
            Account2.EmailMessage2 message = newFileMessage(account);
            if (carrier != null) {
                message.subject = carrier.subject;
                message.fromList = carrier.fromList;
                message.toList = carrier.toList;
                message.ccList = carrier.ccList;
                message.timeStamp = carrier.timeStamp;
            }
            message.html = rpmsg.getBody();
            if (rpmsg.getAttachments() != null) {
                for (RpmsgParser.Attachment2 attachment : rpmsg.getAttachments()) {
                    MessageSyncHelper.saveMimeAttachment(context, account, message, attachment.getFileName(),
                            AttachmentUtils.getMimeType(attachment.getFileName(), "application/octet-stream"),
                            new ByteArrayInputStream(attachment.getContents()), false, null, false);
                }
            }
            if (protectionInfo != null) {
                RightsManagementTemplate rights = new RightsManagementTemplate();
                rights.mId = RightsManagementTemplate.RPMSG_TEMPLATE_ID;
                rights.mName = protectionInfo.getName();
                rights.mDescription = protectionInfo.getDescription();
                rights.mOwner = protectionInfo.getOwner();
                rights.mUserIsOwner = protectionInfo.isIssuedToOwner();
                rights.mPrintAllowed = protectionInfo.accessCheck("PRINT");
                rights.mReplyAllowed = protectionInfo.accessCheck("REPLY");
                rights.mReplyAllAllowed = protectionInfo.accessCheck("REPLYALL");
                rights.mForwardAllowed = protectionInfo.accessCheck("FORWARD");
                rights.mEditAllowed = protectionInfo.accessCheck("EDIT");
                rights.mExtractAllowed = protectionInfo.accessCheck("EXTRACT");
                rights.mExportAllowed = protectionInfo.accessCheck("EXPORT");
                message.rightsManagementInfo = rights.toJson();
            }
            return saveFileMessage(message);
        } catch (Exception e) {
            FileLogger.logError(TAG, e, "Could not read the protected message");
            return null;
        }
    }

    /**
     * The file's content: an attachment of a mail is kept encrypted, under the key stored for its
     * URI; a file without a key is read as it is.
     */
    private InputStream openMessageFile(Uri uri) throws java.io.IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        CipherConfig config = AppContext.getInstance().getKeystoreHolder().getKeystoreDao()
                .getEncryptionInfo(KeyScope.EMAIL, uri.toString());
        return config != null ? new EncryptedInputStream(in, config) : in;
    }

    private static Account2.EmailMessage2 newFileMessage(EmailAccount account) throws java.io.IOException {
        if (account == null) {
            throw new java.io.IOException("No account to open the message file with");
        }
        Account2.EmailMessage2 message = new Account2.EmailMessage2();
        message.accountKey = account.id;
        message.flagRead = true;
        message.timeStamp = System.currentTimeMillis();
        return message;
    }

    private static String addressList(List<NameAddress> recipients) {
        ContactPair[] pairs = new ContactPair[recipients.size()];
        for (int i = 0; i < pairs.length; i++) {
            pairs[i] = new ContactPair(recipients.get(i).email, recipients.get(i).name);
        }
        return ContactPair.pack(pairs);
    }

    /**
     * A message read from a file is complete: it is stored whole in the attachment mailbox.
     */
    private Account2.EmailMessage2 saveFileMessage(Account2.EmailMessage2 message) {
        message.flagLoaded = 1;
        message.displayName = message.fromList != null ? ContactPair.displayName(message.fromList) : null;
        saveToMailbox(message, TYPE_ATTACHMENT);
        return message;
    }

    /**
     * Lets go of the messages opened from files: they and their attachments are deleted once the
     * last file view closes.
     */
    public void release() {
        Cursor c = context.getContentResolver().query(Mailbox2.CONTENT_URI, new String[] {"_id", "accountKey"},
                "type=?", new String[] {Integer.toString(TYPE_ATTACHMENT)}, null);
        if (c == null) {
            return;
        }
        try {
            while (c.moveToNext()) {
                AttachmentUtils.deleteMailboxAttachments(context, c.getLong(1), c.getLong(0));
                context.getContentResolver().delete(Account2.EmailMessage2.CONTENT_URI, "mailboxKey=?",
                        new String[] {Long.toString(c.getLong(0))});
            }
        } finally {
            c.close();
        }
    }
}
