package com.zalrenex.maas360.email.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Toast;

import com.zalrenex.maas360.android.richtexteditor.RichEditText;
import com.zalrenex.maas360.android.richtexteditor.RichTextActions;
import com.zalrenex.maas360.androidinternal.android.ex.chips.RecipientEditTextView;
import com.zalrenex.maas360.emailcommon.adrms.RightsManagementTemplate;
import com.zalrenex.maas360.emailcommon.smime.SMIMESettingsInfo;
import java.util.ArrayList;
import java.util.List;
import unnamed.Account2;
import unnamed.AccountContent;
import unnamed.BackgroundExecutor;
import unnamed.CollectionUtils;
import unnamed.DrawableIds2;
import unnamed.EmailAccount;
import unnamed.EmailBodyStore;
import unnamed.EwsPolicySelector;
import unnamed.FileLogger;
import unnamed.HtmlEscaper;
import unnamed.Mailbox;
import unnamed.PermissionScreen;
import unnamed.PermissionStore;
import unnamed.RecentRecipients;
import unnamed.SdkActivity;
import unnamed.SdkVersionCheck;
import unnamed.SmimeSearchDialog;
import unnamed.StringRes;
import unnamed.SubjectEdit;
import unnamed.Throttle;
import unnamed.TransferPacket;

@SuppressLint("InlinedApi")
public class MessageCompose extends SdkActivity implements View.OnClickListener,
        MessageSettingsDialog.Callback, ComposeOptionsDialog.Callback,
        ProtectDialogFragment.TemplateSelectionListener,
        SmimeSearchDialog.SearchResultListener, View.OnFocusChangeListener,
        RecipientEditTextView.ChipListener,
        RichEditText.TextInsertListener, RichEditText.ImagePickListener, RichEditText.ToolbarActionListener {
    public RightsManagementTemplate rightsTemplate;
    public boolean sourceFetchDialogShown;
    public boolean draftFetchDialogShown;
    public boolean policyBlockedDialogVisible;
    public boolean draftFetchInProgress;
    // smime related
    public SMIMESettingsInfo smimeSettings;
    public ArrayList<String> allowedActions;
    public ImageView addCcBccButton;
    public ImageView addCcIcon;
    public MultiAutoCompleteTextView toField;
    public MultiAutoCompleteTextView ccField;
    public ImageView attachmentButton;
    public MultiAutoCompleteTextView bccField;
    public EditText subjectField;
    public MaaS360SSORichEditText bodyEditor;
    public RichTextActions richTextActions;
    public List<EmailAccount> accounts;
    public ImageView attachIcon;
    public View bodyContainer;
    public Button sendButton;
    public WebView quotedTextView;
    public ImageView dialogIcon;
    public ActionSpinnerAdapter recipientAdapter;
    public LinearLayout attachmentsContainer;
    public boolean inlineResponse;
    public boolean canSaveDraft;
    public boolean markSourceReadOnClose;
    public boolean isReply;
    public boolean richTextEnabled;
    public ArrayList<Account2.CalendarAttachment> attachments2;
    public boolean richTextActionsHidden;
    public SubjectEdit bccAdapter;
    public SubjectEdit attachmentDialog;
    public Account2.EmailMessage originalMessage;
    public EmailAccount account;
    public boolean smimeSign;
    public ContentChangeObserver draftObserver;
    public RightsManagementTemplate protectTemplate;
    public boolean initialized = false;
    public boolean contentChanged = false;
    public Account2.EmailMessage draft = new Account2.EmailMessage();
    public final ArrayList<Account2.CalendarAttachment> attachments = new ArrayList<>();
    public ArrayList<Account2.CalendarAttachment> originalAttachments = new ArrayList<>();
    public Boolean autoSave = Boolean.TRUE;
    public final BackgroundExecutor.Tracker asyncTaskGroup = new BackgroundExecutor.Tracker();
    public boolean attachmentDialogVisible = false;
    public String attachmentDialogMimeType = null;

    /**
     * Receives loaded attachments.
     */
    public interface AttachmentsCallback {
        void onAttachmentsLoaded(Account2.CalendarAttachment[] attachments);
    }

    /**
     * Initialize the list of allowed actions
     */
    public void initAllowedActions() {
        allowedActions = new ArrayList<String>();

        // Without a rights template every action is allowed. With one, each action depends on its
        // flag. The recipient, send and quoted-text changes below need the views to be set up
        // already.
        if (rightsTemplate == null) {
            allowedActions.add("com.zalrenex.maas360.email.intent.action.REPLY");
            allowedActions.add("com.zalrenex.maas360.email.intent.action.REPLY_ALL");
            allowedActions.add("com.zalrenex.maas360.email.intent.action.FORWARD");
        } else {
            if (rightsTemplate.mReplyAllowed) {
                allowedActions.add("com.zalrenex.maas360.email.intent.action.REPLY");
            }

            if (rightsTemplate.mReplyAllAllowed) {
                allowedActions.add("com.zalrenex.maas360.email.intent.action.REPLY_ALL");
            }

            if (rightsTemplate.mForwardAllowed) {
                allowedActions.add("com.zalrenex.maas360.email.intent.action.FORWARD");
            }

            if (!rightsTemplate.mModifyRecipientsAllowed) {
                toField.setEnabled(false);
                toField.setFocusable(false);
                addCcBccButton.setVisibility(View.GONE);
                addCcIcon.setVisibility(View.GONE);
                ccField.setEnabled(false);
                ccField.setFocusable(false);
                bccField.setEnabled(false);
                bccField.setFocusable(false);
            }

            // Sending needs both edit and extract rights.
            if (!rightsTemplate.mEditAllowed || !rightsTemplate.mExtractAllowed) {
                sendButton.setVisibility(View.GONE);
            }

            if (!rightsTemplate.mExtractAllowed) {
                // Consuming the long press keeps the quoted text from being selected or copied
                // when extraction is not allowed.
                quotedTextView.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        return true;
                    }
                });
                quotedTextView.setLongClickable(false);
                quotedTextView.setHapticFeedbackEnabled(false);
            }
        }
        // finish() does not return, so this method still completes after the toast.
        if (allowedActions.size() == 0) {
            Toast.makeText(this, getString(StringRes.protect_prohibited_message),
                    Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Picks a file by the requested MimeType.
     *
     * @param mimeType of picked file
     */
    public final void pickFileByType(String mimeType) {
        // From Android 11 the picker is launched without a storage permission check. Earlier
        // versions need READ_EXTERNAL_STORAGE. The request id is 5 for images and 3 for any other
        // type; it is the only thing in the packet that tells them apart.
        if (SdkVersionCheck.isAtLeastAndroid11()) {
            launchAttachmentPicker(false, mimeType);
        } else {
            if (!PermissionStore
                .hasPermission(this, "android.permission.READ_EXTERNAL_STORAGE")) {
                int permissionRequestId;
                if ("image/*".equals(mimeType)) {
                    permissionRequestId = 5;
                } else {
                    permissionRequestId = 3;
                }
                String title = getString(StringRes.storage_permission_blocking_title);
                String message = String.format(
                        getString(StringRes.storage_permission_blocking_msg),
                        getString(StringRes.pim_app_name));
                startActivity(PermissionStore
                    .createPermissionIntent(this,
                        new TransferPacket(
                            PermissionScreen.DO_NOT_SHOW_RATIONALE_SCREEN,
                            permissionRequestId,
                            PermissionStore.toList(new String[] { "android.permission.READ_EXTERNAL_STORAGE" }),
                            "", "", title, message),
                        new PermissionCallback()));
            } else {
                launchAttachmentPicker(true, mimeType);
            }
        }
    }

    @Override
    public void insertText(CharSequence text) {
        // In rich-text mode the whole body is replaced by the text plus the account signature, or
        // an empty signature without an account. The editor is editable only if the escaped HTML
        // is valid and the original message is sendable.
        if (richTextEnabled) {
            String insertedText = "<div dir=\"ltr\">" + text + "<br><br></div>";
            String signature = "<div dir=\"auto\">" + getSignatureOrEmpty(account) + "</div>";

            String html = HtmlEscaper.escape(insertedText + signature);
            boolean canEdit = CollectionUtils.isValidHtml(html)
                    && isSendable(this.originalMessage, false);
            bodyEditor.setHtmlContent(html, canEdit);
        } else {
            // Without rich text, the text replaces the current selection of subjectField.
            int start = subjectField.getSelectionStart();
            int end = subjectField.getSelectionEnd();
            Editable editable = subjectField.getEditableText();
            editable.replace(start, end, text);
        }
    }

    /**
     * The first account with the id wins. A null list or no match gives null.
     */
    public final EmailAccount findAccountById(List<EmailAccount> mAccounts, long accountId) {
        if (mAccounts != null) {
            for (EmailAccount account : mAccounts) {
                if (account.id == accountId) {
                    return account;
                }
            }
        }
        return null;
    }

    public final void exitCompose(boolean wasActionPerformed) {
        // The activity finishes first. Nothing more happens when compose was opened from inside
        // the app. Otherwise the account screen is opened after a widget launch or when no action
        // was done, but only if an account is known.
        finish();
        if (isFromWithinApp()) {
            return;
        }
        if (isFromWidget() || !wasActionPerformed) {
            if (account != null) {
                startActivity(Welcome.buildAccountIntent(this, account.id));
            }
        }
    }

    /**
     * Matching ignores case and skips accounts with no address. The first match wins, and null is
     * returned for a null list.
     */
    public final EmailAccount findAccountByEmail(List<EmailAccount> mAccounts, String emailAddress) {
        if (mAccounts != null) {
            for (EmailAccount account : mAccounts) {
                if (account.emailAddress != null
                        && account.emailAddress.equalsIgnoreCase(emailAddress)) {
                    return account;
                }
            }
        }
        return null;
    }

    public final void onRemoveAttachmentClicked(View delButton) {
        // The attachment is the tag of the button's tagged parent view
        Account2.CalendarAttachment attachment =
                (Account2.CalendarAttachment) ((View) delButton.getTag()).getTag();
        // Removing one of the original attachments sets bit 0x400000 on the draft. Each remaining
        // original then has 0x100 cleared and 4 set, which makes the save loop request its
        // download if it has no content.
        if (originalAttachments.contains(attachment)) {
            originalAttachments.remove(attachment);
            draft.flags |= 0x400000;
            for (Account2.CalendarAttachment attach : originalAttachments) {
                Account2.CalendarAttachment originalAttach = attachments.get(attachments.indexOf(attach));
                originalAttach.flags = originalAttach.flags & ~0x100;
                originalAttach.flags |= 4;
            }
        }
        removeAttachment(attachments, attachment);
        refreshAttachmentViews();
        updateSendState(true);
    }

    public final void showKeyboardFor(final View field) {
        // Request focus and show the soft keyboard after a short delay
        field.postDelayed(new Runnable() {
            @Override
            public void run() {
                field.requestFocus();
                InputMethodManager keyboard =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(field, 0);

            }
        }, 250);
    }

    public final void showSettingsDialog() {
        MessageSettingsDialog settingsDialog = MessageSettingsDialog.newInstance(
                1,
                null);
        settingsDialog.show(getSupportFragmentManager(), "dialog");
    }

    public final String getSignatureOrEmpty(EmailAccount account) {
        if (account == null) {
            return "";
        }
        return account.getFullSignature();
    }

    public final void resetEditor() {
        RichEditText editor = bodyEditor;
        if (editor != null) {
            // The toolbar is shown again and the options menu rebuilt, so it reflects the visible
            // action bar.
            editor.showActionBar();
            richTextActionsHidden = false;
            invalidateOptionsMenu();
        }
    }

    public final void toggleMarkedImportant() {
        if (draft != null) {
            // contentChanged holds the important-mark toggle here; each call flips it and swaps
            // the badge icon.
            if (!contentChanged) {
                contentChanged = true;
                dialogIcon.setImageResource(DrawableIds2.ic_badge_message_compose_marked_important);
            } else {
                contentChanged = false;
                dialogIcon
                        .setImageResource(DrawableIds2.ic_badge_message_compose_mark_important);
            }
        }
    }

    @Override
    public void pickImage() {
        pickFileByType("image/*");
    }

    /**
     * Make list "[ name, address, name, address, ... ]"
     *
     * @return the list constructed
     */
    public final String[] parseRecipients(EditText view) {
        // The result is always twice the token count: an entry at an even index is the quoted
        // name, or null when the name is empty; the next entry is the address. For example, "a@x,
        // Bob <b@y>" gives four entries, starting with null and "a@x".
        Rfc822Token[] tokens =
                Rfc822Tokenizer.tokenize(view.getText());
        String[] result = new String[tokens.length * 2];
        int resultId = 0;
        for (Rfc822Token tok : tokens) {
            String name = tok.getName();
            if (!TextUtils.isEmpty(name)) {
                result[resultId++] = Rfc822Token.quoteName(name);
            } else {
                result[resultId++] = null;
            }
            result[resultId++] = tok.getAddress();
        }
        return result;
    }

    public final void refreshCompose() {
        autoSaveIfNeeded();
    }

    public class DeleteAccountMessagesTask extends BackgroundExecutor<Void, Void, Boolean> {

        public DeleteAccountMessagesTask(BackgroundExecutor.Tracker asyncTaskGroup) {
            super(asyncTaskGroup);
        }

        @Override
        public Boolean doInBackground(Void... arg0) {
            // Deletes every row whose accountKey is the current account's id. Send is enabled only
            // if at least one row was removed.
            int count = Account2.delete(MessageCompose.this,
                    AccountContent.CONTENT_URI,
                    "accountKey=?",
                    new String[] { Long.toString(MessageCompose.getAccount(MessageCompose.this).id) });
            return count > 0;
        }

        @Override
        public void onSuccess(Boolean result) {
            MessageCompose.setSendEnabled(MessageCompose.this, result);
        }
    }

    public class ContentChangeObserver extends ContentObserver implements Runnable {
        public boolean registered;
        public final ContentResolver resolver;
        public final Throttle notifier;
        public Runnable callback;

        public ContentChangeObserver(final String label, final Handler handler,
                final Context context, final Runnable r) {
            super(handler);
            resolver = context.getContentResolver();
            notifier = new Throttle(label, this, handler);
            callback = r;
        }

        public boolean isRegistered() {
            return registered;
        }

        public void register(final Uri uri) {
            // Unregistering first keeps at most one registration. Calling register again simply
            // moves the observer to the new URI.
            unregister();
            resolver.registerContentObserver(uri, true, this);
            registered = true;
        }

        public void unregister() {
            if (!registered) {
                return;
            }
            // Pending throttled events are cancelled before unregistering, so no callback fires
            // after this.
            notifier.cancel();
            resolver.unregisterContentObserver(this);
            registered = false;
        }

        @Override
        public void onChange(boolean selfChange) {
            if (registered) {
                // Changes are coalesced by the Throttle, which later calls run(). run() checks
                // registered again, so an event that arrives after unregister is dropped.
                notifier.onEvent();
            }
        }

        @Override
        public void run() {
            if (registered && callback != null) {
                callback.run();
            }
        }

        @Override
        public boolean deliverSelfNotifications() {
            // The activity's own writes also notify this observer.
            return true;
        }
    }

    public class SaveDraftTask extends BackgroundExecutor<Void, Void, Long> {
        public final long messageId;
        public final boolean sendRequested;
        public final Context appContext;

        /**
         * With a send requested under a test monkey, the task only saves. The task is put in the
         * compose cache under the given id before it runs, and onSuccess removes it by that same
         * id, not by the returned id.
         */
        public SaveDraftTask(long id, boolean sendWhenDone) {
            super(null);
            if (sendWhenDone && ActivityManager.isUserAMonkey()) {
                FileLogger.logDebug("Email", "Inhibiting send while monkey is in charge.");
                sendWhenDone = false;
            }
            messageId = id;
            sendRequested = sendWhenDone;
            appContext = MessageCompose.this.getApplicationContext();
            MessageCompose.getComposeCache().put(id, this);
        }

        @Override
        public Long doInBackground(Void... param) {
            // Locks on the draft message so saves of the same message run one at a time. Every
            // read and write of the message below happens inside this lock, so the returned id and
            // the stored rows come from one consistent state.
            synchronized (MessageCompose.getMessage(MessageCompose.this)) {
                if (MessageCompose.getAccount(MessageCompose.this) == null) {
                    FileLogger.logError(MessageCompose.getLogTag(),
                            "Cannot save or send message - account is missing");
                    return (long) -1;
                }
                Account2.EmailMessage message = MessageCompose.getMessage(MessageCompose.this);
                EmailAccount account = MessageCompose.getAccount(MessageCompose.this);
                // Update message fields
                MessageCompose.loadMessageInto(MessageCompose.this, message, account,
                        MessageCompose.getAttachmentList(MessageCompose.this).size() > 0,
                        sendRequested);

                // Bodies longer than 400000 characters are saved to a file and only the
                // first 10000 characters stay in the database
                if ((message.htmlContent != null && message.htmlContent.length() > 400000)
                        || (message.htmlContent == null && message.textContent != null
                        && message.textContent.length() > 400000)) {
                    // A body over 400000 characters goes to a file first, and then only the first
                    // 10000 characters stay in the row. For example, a 500000-character HTML body
                    // leaves characters 0 to 9999 in the database. The substring cannot overrun,
                    // because the length is already above 400000. The text body is checked only
                    // when there is no HTML body, so a long text body next to a short HTML body
                    // stays in the row.
                    EmailBodyStore.saveBody(MessageCompose.this, message);
                    if (message.htmlContent != null) {
                        // bodyFileState records which body went to the file: 1 for HTML, 2 for
                        // text.
                        message.bodyFileState = 1;
                        message.htmlContent = message.htmlContent.substring(0, 10000);
                    } else {
                        message.bodyFileState = 2;
                        message.textContent = message.textContent.substring(0, 10000);
                    }
                }
                // Same for the quoted reply/forward body
                if ((message.htmlReply != null && message.htmlReply.length() > 400000)
                        || (message.htmlReply == null && message.textReply != null
                        && message.textReply.length() > 400000)) {
                    // The quoted source body follows the same rule, recorded in replyFileState
                    // with the same 1/2 meaning.
                    EmailBodyStore.saveSourceBody(MessageCompose.this, message);
                    if (message.htmlReply != null) {
                        message.replyFileState = 1;
                        message.htmlReply = message.htmlReply.substring(
                                0, 10000);
                    } else {
                        message.replyFileState = 2;
                        message.textReply = message.textReply.substring(
                                0, 10000);
                    }
                }

                // save the message to the db
                ContentResolver resolver = MessageCompose.this.getContentResolver();
                // An already saved message is updated in place. An unsaved one is handed to the
                // controller with 3, which assigns message.id used below.
                if (message.isSaved()) {
                    // check for possible draft message sync based on the account settings
                    if (sendRequested || !account.isDraftSyncEnabled()) {
                        Uri uri = ContentUris.withAppendedId(Account2.EmailMessage.CONTENT_URI,
                                message.id);
                        resolver.update(uri, MessageCompose.buildContentValues(MessageCompose.this,
                                message), null, null);
                    } else {
                        Uri uri = ContentUris.withAppendedId(Account2.EmailMessage.SYNCED_CONTENT_URI,
                                message.id);
                        resolver.update(uri, MessageCompose.buildContentValues(MessageCompose.this,
                                message), null, null);

                        // Create another copy for sync
                        ContentValues syncedDraft = MessageCompose.buildContentValues(MessageCompose.this, message);
                        syncedDraft.put("syncedDraftState", Integer.valueOf(0));
                        uri = ContentUris.withAppendedId(Account2.EmailMessage.SYNCED_DRAFT_CONTENT_URI,
                                message.id);
                        appContext.getContentResolver()
                                .update(uri, syncedDraft, null, null);
                    }
                    // Bodies live in a separate table keyed by message id. This writes the
                    // possibly truncated bodies and the source key there, whichever branch ran
                    // above.
                    ContentValues values = new ContentValues();
                    values.put("textContent", message.textContent);
                    values.put("htmlContent", message.htmlContent);
                    values.put("textReply", message.textReply);
                    values.put("htmlReply", message.htmlReply);
                    values.put("introText", message.introText);
                    values.put("sourceMessageKey", Long.valueOf(message.sourceKey));
                    Account2.MessageBodies.updateByMessageId(MessageCompose.this,
                            message.id, values);
                } else {
                    MessageCompose.getController(MessageCompose.this).saveToMailbox(message, 3);
                }

                boolean needDownloadFirst = (message.flags & 2) != 0;
                // Attachments can be fetched directly only for a non-EWS account whose protocol
                // version parses to 14.0 or higher. Otherwise the source message's server ids are
                // needed, which are looked up below.
                boolean allowLoadAttachment = account.isNonEwsAccount()
                        && EwsPolicySelector.parseVersion(account.protocolVersion) >= 14.0;
                boolean hasUnloadedAttachments = message.hasForwardedAttachments
                        || message.hasInlineAttachments;
                boolean isTravelerServer =
                        account.serverName != null
                        && account.serverName.toLowerCase().contains(
                                "lotus");
                boolean needLoadFromOriginalMessage = false;
                Account2.EmailMessage original = MessageCompose.getOriginalMessage(MessageCompose.this);
                // On a server whose name contains the substring, compared in lower case, a
                // text-only original forces unloaded attachments to be downloaded first. This
                // applies whether the original body sits in the database (state 0, no HTML) or in
                // a text file (state 2).
                if (isTravelerServer && original != null) {
                    if (original.bodyFileState == 0
                            && original.htmlContent == null) {
                        FileLogger.logInfo(MessageCompose.getLogTag(),
                                "Traveler server and the original message is a text-only message saved in DB. Unloaded attachments will have to be downloaded first.");
                        needLoadFromOriginalMessage = true;
                    } else if (original.bodyFileState == 2) {
                        FileLogger.logInfo(MessageCompose.getLogTag(),
                                "Traveler server and the original message is a text-only message saved in a file. Unloaded attachments will have to be downloaded first.");
                        needLoadFromOriginalMessage = true;
                    }
                }
                boolean isGseServer =
                        account.serverName != null
                        && account.serverName.equals("GSE");
                String syncServerId = null;
                String sourceFolderServerId = null;
                String sourceFolderSearchId = null;
                // Lookup chain: MessageBodies.sourceMessageKey gives the source message. Its
                // syncServerId, mailboxKey and protocolSearchInfo follow from that, and the
                // mailbox's serverId comes last. Any missing link leaves the later ids null, which
                // feeds the last clause of the download test.
                if (!allowLoadAttachment && needDownloadFirst) {
                    String[] sourceIdValues = CollectionUtils
                            .queryColumns(
                                    appContext,
                                    Account2.MessageBodies.CONTENT_URI,
                                    new String[] { "sourceMessageKey" },
                                    "messageKey=?",
                                    new String[] { Long
                                            .toString(message.id) }
                                    );
                    if (sourceIdValues != null && sourceIdValues[0] != null) {
                        String sourceId = sourceIdValues[0];
                        long sourceKey = Long.parseLong(sourceId);
                        // load server ids etc. from the source message
                        String[] syncServerIdValues = CollectionUtils
                                .queryColumnsById(
                                        appContext,
                                        Account2.EmailMessage.CONTENT_URI,
                                        sourceKey,
                                        "syncServerId",
                                        "mailboxKey",
                                        "protocolSearchInfo");
                        if (syncServerIdValues != null) {
                            syncServerId = syncServerIdValues[0];
                            long mailboxId = Long.parseLong(syncServerIdValues[1]);
                            sourceFolderSearchId = syncServerIdValues[2];
                            String[] folderIdValues = CollectionUtils
                                    .queryColumnsById(
                                            appContext,
                                            Mailbox.CONTENT_URI,
                                            mailboxId,
                                            "serverId");
                            if (folderIdValues != null) {
                                sourceFolderServerId = folderIdValues[0];
                            }
                        }
                    }
                }
                boolean needWaitLoadAttachment = false;
                for (Account2.CalendarAttachment attachment
                        : (ArrayList<Account2.CalendarAttachment>) MessageCompose.getAttachmentList(MessageCompose.this)) {
                    // Only attachments with neither a content URI nor any bytes can need a
                    // download. Flag 0x400 always excludes one. A cleared 0x100 flag, or any of
                    // the server/message conditions, marks it with flag 4.
                    if (attachment.contentUri == null
                            && (attachment.contentBytes == null || attachment.contentBytes.length == 0)) {
                        int flags = attachment.flags;
                        if ((flags & 0x400) == 0
                                && ((flags & 0x100) == 0
                                        || hasUnloadedAttachments && needDownloadFirst
                                        || needLoadFromOriginalMessage && needDownloadFirst
                                        || isGseServer && needDownloadFirst
                                        || (message.flags & 0x20000) != 0
                                        || !allowLoadAttachment && needDownloadFirst
                                                && (syncServerId == null || sourceFolderServerId == null)
                                                && sourceFolderSearchId != null)) {
                            attachment.flags |= 4;
                            if (FileLogger.isVerboseEnabled()) {
                                FileLogger.logDebug("Email",
                                        "Requesting download of attachment #" + attachment.id);
                            }
                            // When a send was requested, this only adds a toast; sending goes
                            // ahead either way.
                            needWaitLoadAttachment = true;
                        }
                    }

                    // There are three cases. A new attachment is saved under this message. An
                    // attachment owned by another message gets a copy inserted for this one. An
                    // attachment already owned here only has flag 0x1000 cleared when S/MIME is
                    // on.
                    if (!attachment.isSaved()) {
                        // This is a new attachment. (Save off the DB row id)
                        attachment.messageKey = message.id;
                        attachment.save(MessageCompose.this);
                    } else if (attachment.messageKey != message.id) {
                        // The attachment belongs to another message: save a copy for this one
                        attachment.messageKey = message.id;
                        // Despite its name, this is true when location is empty. Flag 0x1000 is
                        // set on the copy only when S/MIME is off and a location exists.
                        boolean isCalendarIntent = TextUtils.isEmpty(attachment.location);
                        if (!MessageCompose.isSmimeEnabled(MessageCompose.this) && !isCalendarIntent) {
                            attachment.flags |= 0x1000;
                        }
                        ContentValues attachmentValues = attachment.toContentValues();
                        attachmentValues.put("flags", Integer.valueOf(attachment.flags));
                        attachmentValues.put("messageKey", Long.valueOf(message.id));
                        MessageCompose.this.getContentResolver().insert(Account2.CalendarAttachment.CONTENT_URI,
                                attachmentValues);
                    } else if (MessageCompose.isSmimeEnabled(MessageCompose.this)) {
                        int flag = attachment.flags;
                        if ((flag & 0x1000) != 0) {
                            attachment.flags = flag & ~0x1000;
                            ContentValues attachmentValues = attachment.toContentValues();
                            attachmentValues.put("flags", Integer.valueOf(attachment.flags));
                            MessageCompose.this.getContentResolver().update(Account2.CalendarAttachment.CONTENT_URI,
                                    attachmentValues, null, null);
                        }
                    }
                }
                MessageCompose.finishLoad(MessageCompose.this);
                // Sending also records the To, Bcc and Cc text as recent recipients. A plain save
                // instead triggers a sync of the draft's mailbox, when draft sync is on.
                if (sendRequested) {
                    if (needWaitLoadAttachment) {
                        CollectionUtils.showToast(MessageCompose.this,
                                StringRes.message_view_attachment_background_load);
                    }
                    MessageCompose.getController(MessageCompose.this).sendMessage(message);
                    // remember the addresses from the recipient fields
                    ArrayList<CharSequence> recipients = new ArrayList<CharSequence>();
                    recipients.add(MessageCompose.getToField(MessageCompose.this).getText());
                    recipients.add(MessageCompose.getBccField(MessageCompose.this).getText());
                    recipients.add(MessageCompose.getCcField(MessageCompose.this).getText());
                    new RecentRecipients(appContext).save(recipients);

                } else if (account.isDraftSyncEnabled()) {
                    MessageCompose.getController(MessageCompose.this).syncMailbox(
                            message.mailboxKey,
                            message.accountKey, true);
                }
                // Returns the db id of the saved message
                return message.id;
            }
        }

        @Override
        public void onSuccess(Long result) {
            // The saved toast appears only for a save without send, and never during a
            // configuration change or in a dirty state.
            MessageCompose.getComposeCache().remove(Long.valueOf(messageId));
            if (!sendRequested) {
                if (shouldNotifySaved()) {
                    Toast.makeText(appContext, StringRes.message_saved_toast, Toast.LENGTH_LONG).show();
                }
            }
        }

        /**
         * Whether the toast notifying the save is displayed.
         *
         * @return false while the configuration changes or the activity is in a dirty state.
         */
        public final boolean shouldNotifySaved() {
            return !MessageCompose.this.isChangingConfigurations()
                    && !MessageCompose.isDirtyState(MessageCompose.this);
        }
    }
}
