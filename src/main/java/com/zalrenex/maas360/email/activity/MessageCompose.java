package com.zalrenex.maas360.email.activity;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrenex.maas360.android.richtexteditor.RichEditText;
import com.zalrenex.maas360.androidinternal.android.ex.chips.RecipientEditTextView;
import com.zalrenex.maas360.email.NotificationController;
import com.zalrenex.maas360.emailcommon.adrms.RightsManagementInfo;
import com.zalrenex.maas360.emailcommon.adrms.RightsManagementTemplate;
import com.zalrenex.maas360.emailcommon.smime.SMIMESettingsInfo;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import unnamed.AccountPolicy;
import unnamed.Account2.CalendarAttachment;
import unnamed.Account2.EmailMessage2;
import unnamed.Account2.MessageBodies;
import unnamed.ActionBarBase;
import unnamed.BackgroundExecutor;
import unnamed.ChangeNotifier;
import unnamed.CompatChecks;
import unnamed.ContactPair;
import unnamed.ContextSingleton;
import unnamed.EmailAccount;
import unnamed.EmailPolicy;
import unnamed.EmailUtils;
import unnamed.FileLogger;
import unnamed.HtmlEscaper;
import unnamed.IdRes;
import unnamed.NotificationHelper2;
import unnamed.PolicyProvider;
import unnamed.RecipientList;
import unnamed.SdkActivity;
import unnamed.SmimeSearchDialog;
import unnamed.StoredCertificate;
import unnamed.StringRes;
import unnamed.subjectEdit;

@SuppressLint("InlinedApi")
public class MessageCompose extends SdkActivity implements OnClickListener, ComposeConfirmDialog.Callback, ComposeActionDialog.Callback, ProtectDialogFragment.TemplateSelectionListener, SmimeSearchDialog.SearchResultListener, OnFocusChangeListener,
        RecipientEditTextView.m, RichEditText.ToolbarListener, RichEditText.FormatListener, RichEditText.SelectionListener {

    public static final String LOG_TAG;

    public static final InputFilter addressFilter;

    public EmailAccount account;
    public List<EmailAccount> accounts;
    public long accountId = -1L;

    public String action;

    public MultiAutoCompleteTextView toField;
    public MultiAutoCompleteTextView ccField;
    public MultiAutoCompleteTextView bccField;

    public ImageView addCcBccButton;
    public CcBccView ccBccView;
    public EditText subjectField;
    public boolean richTextEnabled;
    public EditText plainBodyField;

    public MaaS360SSORichEditText bodyEditor;

    public ScrollView scrollView;
    public ImageView addCcIcon;
    public ImageView bccFieldIcon;
    public ImageView attachmentButton;
    public CheckBox encryptCheckBox;
    public ImageView attachIcon;
    public Button sendButton;
    public View bodyContainer;
    public View attachmentContainer;
    public boolean markSourceReadOnClose;
    public boolean initialized = false;

    public boolean contentChanged = false;

    public ArrayList<CalendarAttachment> attachments2;
    public boolean isReply;

    public boolean inlineResponse;

    public boolean canSaveDraft;

    public RightsManagementTemplate protectTemplate;
    public boolean protectTemplateChanged;

    public boolean smimeDefaultsLoaded;
    public SMIMESettingsInfo smimeSettings;
    public boolean smimeEncrypt;
    public boolean smimeSign;
    public static long lastSaveTime;
    public EmailMessage2 draft = new EmailMessage2();
    public final ArrayList<CalendarAttachment> attachments = new ArrayList<>();
    public ArrayList<CalendarAttachment> originalAttachments = new ArrayList<>();
    public EmailMessage2 originalMessage;
    public boolean hasChanges = false;
    public boolean restoringState = false;

    public boolean pickingInlineImage = false;
    public Boolean draftSaveAllowed = Boolean.TRUE;

    public final BackgroundExecutor.Tracker asyncTaskGroup = new BackgroundExecutor.Tracker();
    public subjectEdit attachmentDialog;
    public String attachmentDialogMimeType = null;
    public subjectEdit bccAdapter;

    public ContentChangeObserver sourceObserver;

    public ContentChangeObserver draftObserver;

    public boolean richTextActionsHidden;


    public interface AttachmentsCallback {
        public void onAttachmentsLoaded(CalendarAttachment[] attachments);
    }

    public interface DraftLoadCallback {
        public boolean onDraftLoaded(EmailMessage2 message, MessageBodies bodies);
        public void onLoadFailed();
    }

    public final void sendMessage() {
        if (!areAddressesValid()) {
            Toast.makeText(this, getString(StringRes.message_compose_error_invalid_email), Toast.LENGTH_LONG).show();
        } else if (getAddresses(toField).length == 0 && getAddresses(ccField).length == 0
                && getAddresses(bccField).length == 0) {
            TextView view = toField;
            view.setError(getString(StringRes.message_compose_error_no_recipients));
            Toast.makeText(this, getString(StringRes.message_compose_error_no_recipients), Toast.LENGTH_LONG).show();
        } else {
            EmailAccount currentAccount = account;
            if (currentAccount == null) {
                FileLogger.logDebug(LOG_TAG, "Account was null trying to send message, aborting");
                finish();
                return;
            }
            AccountPolicy policy = AccountPolicy.forAccount(this, currentAccount.id);
            EmailPolicy emailPolicy = PolicyProvider.getPolicy();
            if (policy == null || emailPolicy == null) {
                FileLogger.logWarning(LOG_TAG, "policy is null, and too bad we can't really do anything here.");
                sendUnchecked();
                return;
            }
            String address = account.emailAddress;
            String ownDomain = address.substring(address.indexOf("@") + 1);
            String blockedRecipients;
            if (emailPolicy.usesSendBlockList()) {
                blockedRecipients = findDisallowedAddresses(policy.sendDomains, false, policy.exemptAddress);
            } else {
                blockedRecipients = findDisallowedAddresses(ownDomain + "," + policy.sendDomains, true,
                        policy.exemptAddress);
            }
            if (policy.restrictSending && blockedRecipients != null) {
                if (PolicyProvider.getPolicy() != null
                        && "warnUser".equals(PolicyProvider.getPolicy().getRestrictedSendAction())) {
                    String warning = String.format(getString(StringRes.warn_send_email), blockedRecipients);
                    FileLogger.logDebug("MessageCompose", warning);
                    showWarningDialog(getString(StringRes.warning),
                            String.format(getString(StringRes.warn_send_email), blockedRecipients));
                } else {
                    String prohibited = String.format(getString(StringRes.prohibit_send_email), blockedRecipients);
                    FileLogger.logDebug("MessageCompose", prohibited);
                    Toast toast = Toast.makeText(this,
                            String.format(getString(StringRes.prohibit_send_email), blockedRecipients),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } else {
                String blockedAttachmentRecipients;
                if (emailPolicy.usesAttachmentBlockList()) {
                    blockedAttachmentRecipients = findDisallowedAddresses(policy.attachmentDomains, false,
                            policy.exemptAddress);
                } else if (!policy.includeOwnDomainForAttachments) {
                    blockedAttachmentRecipients = findDisallowedAddresses(policy.attachmentDomains, true,
                            policy.exemptAddress);
                } else {
                    blockedAttachmentRecipients = findDisallowedAddresses(ownDomain + "," + policy.attachmentDomains,
                            true, policy.exemptAddress);
                }
                if (policy.restrictAttachments && blockedAttachmentRecipients != null
                        && !attachmentsAllowed(attachments, originalAttachments, policy.attachmentPolicy)) {
                    FileLogger.logInfo("MessageCompose", "Sending email is to " + blockedAttachmentRecipients
                            + " is prohibited under your corporate policy");
                    String message = getString(StringRes.prohibit_forward_attachment);
                    EmailMessage2 current = draft;
                    Toast toast = Toast.makeText(this,
                            String.format(current != null && (current.flags & 0x800000) != 0
                                    ? getString(StringRes.prohibit_forward_attachment_no_suggestion) : message,
                                    blockedAttachmentRecipients), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (isMessageEmpty()) {
                    showWarningDialog(getString(StringRes.email_empty_caution_title),
                            getString(StringRes.email_empty_caution_message));
                } else if (sendOrSaveMessage(true)) {
                    hasChanges = true;
                    updateSendState(false);
                    finish();
                }
            }
        }
    }

    public final void onAccountChanged(EmailAccount oldAccount, EmailAccount newAccount) {
        if (oldAccount != null && oldAccount.id != newAccount.id) {
            EmailMessage2 message = draft;
            if (message != null) {
                message.id = -1L;
            }
            protectTemplate = null;
            updateProtectNotice();
            smimeDefaultsLoaded = false;
            smimeEncrypt = false;
            smimeSign = false;
            updateSmimeOptions();
        }
    }

    public void applyMessageFields(EmailMessage2 message, boolean includeFields) {

        if ((message.flags & 0x800000) != 0) {
            sendButton.setVisibility(View.GONE);
            encryptCheckBox.setEnabled(false);
        }

        if (includeFields) {
            String subject = message.subject;
            if ((message.flags & 0x800000) != 0) {
                if (!subject.toLowerCase().startsWith("fwd:")) {
                    subject = "Fwd: " + subject;
                }
                subjectField.setText(subject);
            } else {
                subjectField.setText(subject);
            }
            appendRecipientArray(toField, ContactPair.parseList(message.toList));

            ContactPair[] cc = ContactPair.parseList(message.ccList);
            if (cc.length > 0) {
                appendRecipientArray(ccField, cc);
            }
            ContactPair[] bcc = ContactPair.parseList(message.bccList);
            if (bcc.length > 0) {
                appendRecipientArray(bccField, bcc);
            }

            if (richTextEnabled) {
                if (!TextUtils.isEmpty(message.htmlBody)) {
                    boolean canEdit = EmailUtils.canEditAsHtml(message.htmlBody);
                    bodyEditor.setHtml(message.htmlBody, canEdit && isSendable(message, true));
                } else if (!TextUtils.isEmpty(message.plainBody)) {
                    String html = HtmlEscaper.escape(message.plainBody);
                    boolean canEdit = EmailUtils.canEditAsHtml(html);
                    bodyEditor.setHtml(html, canEdit && isSendable(message, true));
                }
            } else {
                if (!TextUtils.isEmpty(message.plainBody)) {
                    plainBodyField.setText(message.plainBody);
                } else if (!TextUtils.isEmpty(message.htmlBody)) {
                    Spanned htmlBody = Html.fromHtml(message.htmlBody);
                    plainBodyField.setText(htmlBody.toString());
                }
            }

            addSelfToBcc();
            updateRecipientIcons();

            focusFirstEmptyField();
            // Type 2 is a draft
            contentChanged = (message.type != 2);
            toggleMarkedImportant();
        }

        updateSendState(false);
        if ((draft.flags & 0x8000000) != 0) {
            enableRespondInline(false);
        } else {
            showQuotedText(message, message.plainQuote, message.htmlQuote, this.originalAttachments, true);
            setIncludeQuoted((draft.flags & 0x20000) == 0, false);
        }
    }

    @Override
    public RecipientEditTextView.n E(String addr) {
        RecipientEditTextView.n result = RecipientEditTextView.n.NOT_APPLICABLE;
        if (smimeSettings != null && smimeSettings.mPolicyEnabled && smimeEncrypt) {
            List<StoredCertificate> cs = ContextSingleton.getInstance(getApplicationContext()).findByEmail(
                    addr, 2);
            if (cs != null && cs.size() > 0) {
                FileLogger.logDebug(LOG_TAG, "SMIME certificate found for email=", addr);
                result = RecipientEditTextView.n.SECURE;
            } else {
                FileLogger.logDebug(LOG_TAG, "SMIME certificate not found for email=",
                        addr);
                result = RecipientEditTextView.n.INSECURE;
            }
        }
        return result;
    }

    public final String lineBreak() {
        return richTextEnabled ? "<br>" : "\n";
    }

    public void processSourceMessage(EmailMessage2 d, EmailAccount acct) {
        String subject = d.subject != null ? d.subject : "";
        if ("com.zalrenex.maas360.email.intent.action.REPLY".equals(action)
                || "com.zalrenex.maas360.email.intent.action.REPLY_ALL".equals(action)) {
            loadDraft(d, acct, "com.zalrenex.maas360.email.intent.action.REPLY_ALL".equals(action));
            if (!subject.toLowerCase().startsWith("re:")) {
                subjectField.setText("Re: " + subject);
            } else {
                subjectField.setText(subject);
            }
            showQuotedText(d, d.plainBody, d.htmlBody, originalAttachments, false);
            setIncludeQuoted(true, false);
        } else if ("com.zalrenex.maas360.email.intent.action.FORWARD".equals(action)) {
            if (!"com.zalrenex.maas360.email.intent.action.EDIT_DRAFT".equals(getIntent().getAction())) {
                clearRecipientFields();
            }
            if (!subject.toLowerCase().startsWith("fwd:")) {
                subject = "Fwd: " + subject;
            }
            subjectField.setText(subject);
            showQuotedText(d, d.plainBody, d.htmlBody, originalAttachments, false);
            setIncludeQuoted(true, false);
        } else {
            FileLogger.logError("Email", "Unexpected action for a call to processSourceMessage " + action);
        }
        addSelfToBcc();
        updateRecipientIcons();
        focusFirstEmptyField();
    }

    @Override
    public void onTemplateSelected(RightsManagementTemplate template, boolean asDefault) {
        protectTemplate = template;
        if (asDefault) {
            RightsManagementInfo rmi = RightsManagementInfo.fromJson(account.rightsManagementInfo);
            if (rmi != null) {
                rmi.mDefaultTemplateId = protectTemplate != null
                        ? protectTemplate.mId : "00000000-0000-0000-0000-000000000000";
                account.rightsManagementInfo = rmi.toJson();
                ContentValues cv = new ContentValues();
                cv.put("rightsManagementInfo", account.rightsManagementInfo);
                account.update(getApplicationContext(), cv);
            }
        }
        updateProtectNotice();
        protectTemplateChanged = true;
        updateSendState(true);
    }

    /**
     * Merges attachmentsToMerge into mergedAttachmentsList, matching attachments by content id.
     * Returns true if an attachment was added or removed.
     */
    public boolean mergeAttachmentLists(List<CalendarAttachment> mergedAttachmentsList,
            List<CalendarAttachment> attachmentsToMerge, boolean sourcePinned, boolean syncEnabled) {
        boolean attachmentsMerged = false;

        HashMap<String, CalendarAttachment> existingCidAttachments = new HashMap<String, CalendarAttachment>();
        for (CalendarAttachment ca : mergedAttachmentsList) {
            existingCidAttachments.put(ca.contentId, ca);
        }

        for (CalendarAttachment a : attachmentsToMerge) {
            if (sourcePinned && !syncEnabled) {
                if (existingCidAttachments.containsKey(a.contentId)) {
                    continue;
                }
                mergedAttachmentsList.add(a);
            } else {
                boolean noContentUri = TextUtils.isEmpty(a.contentUri);
                if (sourcePinned && syncEnabled && !noContentUri) {
                    if (existingCidAttachments.containsKey(a.contentId)) {
                        continue;
                    }
                    mergedAttachmentsList.add(a);
                } else {
                    if (!existingCidAttachments.containsKey(a.contentId)) {
                        continue;
                    }
                    removeAttachment(mergedAttachmentsList, existingCidAttachments.get(a.contentId));
                }
            }
            attachmentsMerged = true;
        }
        return attachmentsMerged;
    }

    public final void resetCcBccVisibility() {
        if (ccField.length() == 0 && bccField.length() == 0) {
            ccBccView.setVisibilities(true, false, false);
            addCcBccButton.setVisibility(View.VISIBLE);
            addCcIcon.setVisibility(View.GONE);
        }
    }

    public final TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                MessageCompose.this.updateSendState(true);
            }

    };

    public final void removeTextWatchers() {
        this.toField.removeTextChangedListener(textWatcher);
        this.ccField.removeTextChangedListener(textWatcher);
        this.bccField.removeTextChangedListener(textWatcher);
        this.subjectField.removeTextChangedListener(textWatcher);
        if (richTextEnabled) {
            bodyEditor.removeContentChangeListener();
            bodyEditor.removeToolbarListener();
            bodyEditor.removeFormatListener();
            bodyEditor.removeSelectionListener();
        } else {
            plainBodyField.removeTextChangedListener(textWatcher);
        }
    }

    public final RichEditText.ContentChangeListener editorWatcher = new RichEditText.ContentChangeListener() {

        @Override
        public void onChanged() {
            MessageCompose.this.updateSendState(true);
        }

    };

    public final ActionBarBase.OnNavigationListener attachmentSpinnerListener = new ActionBarBase.OnNavigationListener() {
        @Override
        public boolean onNavigationItemSelected(int index, long id) {
            MessageCompose compose = MessageCompose.this;
            MessageCompose.applySubject(compose, MessageCompose.getSuggestionAdapter(compose).getActionAt(index));
            return true;
        }
    };

    /**
     * Returns the recipient addresses that the domain list does not allow, joined as a bulleted list,
     * or null if all are allowed. In allow-list mode an address is rejected when its domain is not in
     * the list, otherwise when it is.
     */
    public String findDisallowedAddresses(String domains, boolean allowListMode, String exemptAddress) {
        String disallowedAddresses = null;

        if (!(domains == null && allowListMode == false)) {

            boolean chipsEnabled = CompatChecks.isEnabled();

            List<String> domainList = new ArrayList<String>();
            if (domains != null) {
                domainList = Arrays.asList(domains.split(","));
            }
            TextView[] addressFields = { toField, ccField, bccField };
            for (TextView fieldView : addressFields) {
                boolean isSendingDisallowedAddress = false;
                String domain;
                String addressTrimmed = fieldView.getText().toString().trim();
                ContactPair[] addresses = ContactPair.parseList(addressTrimmed);
                for (ContactPair addr : addresses) {
                    String address = addr.getAddress();
                    address = address.toLowerCase();
                    if (address.equals(exemptAddress)) continue;

                    domain = address.substring(address.indexOf("@") + 1);
                    if ((isAddressInList(domainList, domain) && !allowListMode)
                            || (!isAddressInList(domainList, domain) && allowListMode)) {
                        FileLogger.logDebug("MessageCompose", "Email is not allowed: " + addr.getAddress());
                        isSendingDisallowedAddress = true;
                        if (disallowedAddresses == null) {
                            disallowedAddresses = addr.getAddress();
                        } else {
                            disallowedAddresses += "\n" + "\u2022 " + addr.getAddress();
                        }
                    }
                }

                if (isSendingDisallowedAddress) {
                    if (!chipsEnabled || !(fieldView instanceof RecipientEditTextView)) {
                        fieldView.setError(String.format(getString(StringRes.prohibit_send_email), disallowedAddresses));
                    }
                }
            }
        }
        return disallowedAddresses;
    }

    public final void processIntent(Intent intent) {
        // Handle many possible sources of Intents, and pull the relevant data out into
        // local variables
        if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_SENDTO.equals(action)
                || Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)
                || "com.zalrenex.maas360.email.intent.action.SENDTO".equals(action)
                || "com.zalrenex.maas360.email.intent.action.SENDMULTIPLETO".equals(action)) {
            prefillFromIntent(intent);
            selectDefaultTemplate();
            updateSendState(true);
            setStateLoaded(true);
        } else if ("com.zalrenex.maas360.email.intent.action.REPLY".equals(action)
                || "com.zalrenex.maas360.email.intent.action.REPLY_ALL".equals(action)
                || "com.zalrenex.maas360.email.intent.action.FORWARD".equals(action)) {
            long sourceMessageId = getIntent().getLongExtra("message_id", -1L);
            int notificationId = getIntent().getIntExtra("notification_id", -1);
            if (notificationId >= 0 && sourceMessageId > 0L) {
                NotificationHelper2.cancel((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE), "EMAIL", notificationId);
                NotificationController.getInstance(this).clearMessageNotification(sourceMessageId);
                NotificationController.updateMessagesStatus(this, new ArrayList<Long>(Arrays.asList(sourceMessageId)), 2);
            }
            markSourceReadOnClose = getIntent().getBooleanExtra("mark_read_on_close", false);
            loadSourceMessage(sourceMessageId, true);
        } else if ("com.zalrenex.maas360.email.intent.action.EDIT_DRAFT".equals(action)) {
            long draftId = getIntent().getLongExtra("message_id", -1L);
            loadMessageById(draftId, null, true);
        } else {
            this.initAccountFromIntent(intent);
            setBodyText(null, getSignatureOrEmpty(account));
            selectDefaultTemplate();
            setStateLoaded(true);
            addSelfToBcc();
            updateRecipientIcons();
        }
    }

    public final List<RecipientList.Entry> getRecipientEntries(MultiAutoCompleteTextView view) {
        com.zalrenex.maas360.androidinternal.android.ex.chips.d[] entries = ((RecipientEditTextView) view)
                .getAllSortedRecipientEntries();
        List<RecipientList.Entry> result = new ArrayList<>();
        for (com.zalrenex.maas360.androidinternal.android.ex.chips.d entry : entries) {
            try {
                ContactPair[] parsed = ContactPair.parseList(entry.j());
                if (parsed.length > 0 && !TextUtils.isEmpty(parsed[0].getAddress())) {
                    result.add(new RecipientList.Entry(entry.n(), parsed[0].getAddress(), entry.q()));
                    continue;
                }
            } catch (Exception e) {
                FileLogger.logError(LOG_TAG, e);
            }
            FileLogger.logDebug(LOG_TAG, "Unable to parse email address for " + entry.n() + ": " + entry.j());
        }
        return result;
    }

    public final void loadMessageById(long messageId, SaveDraftTask clearTask, boolean setIncludeQuotedText) {
        synchronized (draft) {
            draft.id = messageId;
        }
        LoadDraftTask loadTask = new LoadDraftTask(messageId, clearTask, new DraftLoadCallback() {

                @Override
                public boolean onDraftLoaded(EmailMessage2 d, MessageBodies bodies) {
                    d.htmlBody = bodies.htmlBody;
                    d.plainBody = bodies.plainBody;
                    d.htmlQuote = bodies.htmlQuote;
                    d.plainQuote = bodies.plainQuote;
                    d.calendarData = bodies.calendarData;
                    d.sourceMessageId = bodies.sourceMessageId;
                    MessageCompose.setDraft(MessageCompose.this, d);
                    if (MessageCompose.isPaused(MessageCompose.this)) {
                        // Defer until the body changes are observed
                        if (!MessageCompose.getBodyObserver(MessageCompose.this).isRegistered()) {
                            MessageCompose.getBodyObserver(MessageCompose.this).register(
                                    ContentUris.withAppendedId(Uri.withAppendedPath(EmailMessage2.CONTENT_URI, "update"),
                                            MessageCompose.getDraft(MessageCompose.this).id));
                        }
                        return false;
                    }
                    MessageCompose.setInitialized(MessageCompose.this, true);
                    MessageCompose.this.applyMessageFields(d, setIncludeQuotedText);
                    MessageCompose compose = MessageCompose.this;
                    MessageCompose.loadPart(compose, d.id, MessageCompose.getCurrentMessage(compose), new AttachmentsCallback() {
                        @Override
                        public void onAttachmentsLoaded(CalendarAttachment[] attachments) {
                            String htmlBody = MessageCompose.getDraft(MessageCompose.this).htmlBody;
                            for (CalendarAttachment a : attachments) {
                                MessageCompose.this.addAttachment(a);
                                if (MessageCompose.isRichTextEnabled(MessageCompose.this)) {
                                    htmlBody = HtmlEscaper.insertInlineImage(htmlBody, a,
                                            MessageCompose.getContentIds(MessageCompose.this));
                                }
                            }
                            if (MessageCompose.isRichTextEnabled(MessageCompose.this)
                                    && MessageCompose.getBodyEditor(MessageCompose.this) != null) {
                                boolean canEdit = EmailUtils.canEditAsHtml(htmlBody);
                                MessageCompose.getBodyEditor(MessageCompose.this)
                                        .setHtml(htmlBody, canEdit && MessageCompose.validateMessage(MessageCompose.this, d, true));
                            }
                            MessageCompose.this.updateSendState(true);
                        }
                    });
                    long sourceMessageId = d.sourceMessageId;
                    if (sourceMessageId != -1L) {
                        MessageCompose.restoreFromDb(MessageCompose.this, sourceMessageId, false);
                    }

                    MessageCompose.setProtectionTemplate(MessageCompose.this, RightsManagementTemplate.fromJson(d.rightsTemplateJson));
                    if (MessageCompose.getSmimeSettings(MessageCompose.this) != null
                            && MessageCompose.getSmimeSettings(MessageCompose.this).mPolicyEnabled) {
                        MessageCompose.setSmimeEncrypt(MessageCompose.this, d.encrypt);
                        boolean sign = d.alwaysSign || MessageCompose.getSmimeSettings(MessageCompose.this).mPolicyAlwaysSign;
                        MessageCompose.setSmimeSign(MessageCompose.this, sign);
                    } else {
                        MessageCompose.setSmimeEncrypt(MessageCompose.this, false);
                        MessageCompose.setSmimeSign(MessageCompose.this, false);
                    }

                    MessageCompose.updateEncryptionState(MessageCompose.this);
                    MessageCompose.updateSigningState(MessageCompose.this);
                    return true;
                }

                @Override
                public void onLoadFailed() {
                    EmailUtils.showToast(MessageCompose.this, StringRes.error_loading_message_body);
                    MessageCompose.this.finish();
                }

        });
        loadTask.execute(null);
    }

    @Override
    public void onToolbarHidden() {
        richTextActionsHidden = true;
        invalidateOptionsMenu();
    }

    public final int getContactPickerRequestCode(int viewId) {
        if (viewId == IdRes.select_from_contacts_to) {
            return 6;
        }
        if (viewId == IdRes.select_from_contacts_cc) {
            return 7;
        }
        if (viewId == IdRes.select_from_contacts_bcc) {
            return 8;
        }
        return -1;
    }

    public class ContentChangeObserver extends ContentObserver implements Runnable {

        public boolean isRegistered() {
            return registered;
        }

        public boolean registered;

        public final ChangeNotifier notifier;
        public Runnable callback;
        public final ContentResolver resolver;

        public ContentChangeObserver(String name, Handler handler, Context context, Runnable callback) {
            super(handler);
            this.resolver = context.getContentResolver();
            this.notifier = new ChangeNotifier(name, this, handler);
            this.callback = callback;
        }

        public void register(Uri watchUri) {
            unregister();
            resolver.registerContentObserver(watchUri, true, this);
            registered = true;
        }

        public void unregister() {
            if (!registered) {
                return;
            }
            notifier.stop();
            resolver.unregisterContentObserver(this);
            registered = false;
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            if (registered) {
                notifier.notifyChanged();
            }
        }

        @Override
        public void run() {
            if (registered && callback != null) {
                callback.run();
            }
        }
    }
}
