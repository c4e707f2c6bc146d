/*
 * Runs the mail compose screen. It fills the recipient, subject and body fields from one of three
 * sources: a send-style intent, a stored draft, or a message being replied to or forwarded. The
 * user edits the body in either a plain or a rich-text editor, and the result is written back as a
 * draft or handed to the controller for sending. Loading goes through LoadDraftTask on a
 * background thread, and its callback applies the account, the fields and the attachments in that
 * order; saving goes through SaveDraftTask, which copies the screen into the shared draft object
 * under the draft's lock and then writes rows and attachments. Before a send, sendMessage checks
 * the addresses against domain and attachment policy, and sendOrSaveMessage may hand over to a
 * certificate search dialog. The draft, the attachment lists, the S/MIME choices and the
 * fetch-progress flags are shared by all these paths and survive recreation through
 * onSaveInstanceState and callSuperOnCreate.
 */
package com.zalrenex.maas360.email.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.util.Pair;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.zalrenex.maas360.android.pim.R;
import com.zalrenex.maas360.android.richtexteditor.RichEditText;
import com.zalrenex.maas360.android.richtexteditor.RichTextActions;
import com.zalrenex.maas360.android.richtexteditor.RichWebView;
import com.zalrenex.maas360.androidinternal.android.ex.chips.RecipientEditTextView;
import com.zalrenex.maas360.androidinternal.android.ex.chips.RecipientEntry;
import com.zalrenex.maas360.email.Controller;
import com.zalrenex.maas360.email.NotificationController;
import com.zalrenex.maas360.emailcommon.adrms.RightsManagementInfo;
import com.zalrenex.maas360.emailcommon.adrms.RightsManagementTemplate;
import com.zalrenex.maas360.emailcommon.smime.SMIMESettingsInfo;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;
import unnamed.Account2;
import unnamed.Account2.CalendarAttachment;
import unnamed.Account2.EmailMessage2;
import unnamed.Account2.MessageBodies;
import unnamed.MailPreferences;
import androidx.appcompat.app.ActionBar;
import unnamed.AddressAdapter;
import unnamed.AddressValidator;
import unnamed.AgentAppInfo;
import unnamed.AgentRegistry;
import unnamed.AppContext;
import unnamed.LaunchState;
import unnamed.AttachmentUtils;
import unnamed.AuthException2;
import unnamed.BackgroundExecutor;
import unnamed.ChipRecipientAdapter;
import unnamed.CollectionUtils;
import unnamed.CompatChecks;
import unnamed.ContactLookup;
import unnamed.ContactPair;
import unnamed.EmailAutocompleteAdapter;
import unnamed.ContextSingleton;
import unnamed.DrawableIds2;
import unnamed.EmailAccount;
import unnamed.EmailBodyStore;
import unnamed.EmailMessageUtils;
import unnamed.ExchangeUtils;
import unnamed.FileIcons;
import unnamed.FileLogger;
import unnamed.HtmlEscaper;
import unnamed.IdGenerator;
import unnamed.IntentHelper;
import unnamed.Mailbox2;
import unnamed.MenuResourceIds;
import unnamed.MimeTypeMatcher;
import unnamed.MimeTypes;
import unnamed.NetworkUtils;
import unnamed.NotificationHelper2;
import unnamed.PackageUtil;
import unnamed.PermissionResultListener;
import unnamed.PermissionScreen;
import unnamed.PermissionStore;
import unnamed.PimAppPolicy;
import unnamed.PolicyHelper;
import unnamed.RecentRecipients;
import unnamed.RecipientCursorAdapter;
import unnamed.ResizeAttachmentDialogFragment;
import unnamed.ResourceIds3;
import unnamed.SdkActivator;
import unnamed.SdkActivity;
import unnamed.SdkVersionCheck;
import com.zalrenex.maas360.android.control.contacts.ui.activities.SelectEmailAddressActivity;
import unnamed.SmimeSearchDialog;
import unnamed.SnippetBuilder;
import unnamed.SyncOptions;
import unnamed.StoredCertificate;
import unnamed.PluralIds2;
import unnamed.Throttle;
import unnamed.TransferPacket;
import unnamed.ViewFinder;
import unnamed.ViewIds;
import unnamed.WindowSetup;

/**
 * The screen is its own callback for several things: the settings, quick-text, protect-template
 * and certificate-search dialogs, focus changes, the recipient views' security question (E), and
 * the rich editor's toolbar, selection and image-pick events. Those sources therefore report
 * straight into the fields declared below rather than through separate listener objects.
 */
@SuppressLint("InlinedApi")
public class MessageCompose extends SdkActivity implements OnClickListener, MessageSettingsDialog.Callback, QuickTextDialog.Callback, ProtectDialogFragment.TemplateSelectionListener, SmimeSearchDialog.SearchResultListener, OnFocusChangeListener,
        RecipientEditTextView.m, RichEditText.ToolbarListener, RichEditText.SelectionListener, RichEditText.ImagePickListener {

    public static final String LOG_TAG = "Email";

    /**
     * The value of from_within_app on the app's own compose intents: drawn at random in this
     * process, so an intent from another app cannot carry it.
     */
    public static final String FROM_WITHIN_APP_TOKEN = UUID.randomUUID().toString();

    /**
     * A ';' typed into a recipient field is entered as the ", " that ends an address.
     */
    public static final InputFilter addressFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (end - start == 1 && source.charAt(start) == ';') {
                return ", ";
            }
            return null;
        }
    };

    /**
     * The account the message is sent from. applyAccount is the one place that replaces it, so
     * that onAccountChanged can compare the old account with the new one; addSelfToBcc,
     * isSigningCertificateValid and the save task read it without a null check.
     */
    public EmailAccount account;
    /**
     * All accounts known when the account was chosen. With more than one, updateFromField shows
     * the From row and onClick offers them in a popup.
     */
    public List<EmailAccount> accounts;
    /**
     * Holds the id of the latest save or send request, not an account id. sendOrSaveMessage takes
     * it from the incremented lastSaveTime, SaveDraftTask registers itself under it in
     * activeTasks, onDialogResult reuses it, and onSaveInstanceState stores it as requestId.
     */
    public long accountId = -1L;

    /**
     * The intent action in force: view, send, send-multiple, reply, reply-all, forward or
     * edit-draft. setAction changes it and, when there is a source message, rebuilds the reply or
     * forward through saveMessage.
     */
    public String action;

    public MultiAutoCompleteTextView toField;
    public MultiAutoCompleteTextView ccField;
    public MultiAutoCompleteTextView bccField;

    public ImageView addCcBccButton;
    public CcBccView ccBccView;
    public EditText subjectField;
    /**
     * Read from the mail preferences in callSuperOnCreate and again in onStart. It decides whether
     * every body read and write goes to bodyEditor (HTML) or to plainBodyField (text), and which
     * of the two is visible.
     */
    public boolean richTextEnabled;
    public EditText plainBodyField;

    /**
     * The rich-text body editor. It is looked up even in plain mode, so code such as
     * hideKeyboardDelayed may touch it in either mode.
     */
    public MaaS360SSORichEditText bodyEditor;

    public ScrollView scrollView;
    public ImageView removeCcBccButton;
    public ImageView bccContactsButton;
    public ImageView attachmentExpandButton;
    public CheckBox encryptCheckBox;
    public ImageView ccContactsButton;
    public Button sendButton;
    public View quotedTextArea;
    public View attachmentContainer;
    /**
     * Taken from the mark_read_on_close extra of a reply or forward intent. saveDraftIfNeeded then
     * marks the source message read if it is still unread.
     */
    public boolean markSourceReadOnClose;
    /**
     * Set once a draft's fields have been applied in loadMessageById. loadDraft leaves the
     * recipients alone when it is already true, so reloading the source does not add them a second
     * time.
     */
    public boolean initialized = false;

    /**
     * Whether the message is marked important. toggleMarkedImportant flips it together with the
     * badge, fillDraftMessage writes importance 2 when it is true and 1 otherwise, and
     * onSaveInstanceState stores it under markImportant.
     */
    public boolean contentChanged = false;

    /**
     * Large images found by addAttachment(Uri, int) wait here for the resize dialog instead of
     * being attached at once. Both handleIncomingIntent and onActivityResult show the dialog when
     * the list is not empty.
     */
    public ArrayList<CalendarAttachment> attachments2;
    public boolean isReply;

    /**
     * True once the user answers inside the quoted text. showQuotedText then only hides the quoted
     * area, and fillDraftMessage sets flag 0x8000000, which applyMessageFields reads back when the
     * draft reopens.
     */
    public boolean inlineResponse;

    public boolean canSaveDraft;

    /**
     * The rights-management template applied to the message, null meaning none. fillDraftMessage
     * stores it as JSON, and onSaveInstanceState saves it as a Parcelable.
     */
    public RightsManagementTemplate protectTemplate;
    public boolean protectTemplateChanged;

    /**
     * Keeps updateSmimeOptions from applying the account's S/MIME defaults more than once, so a
     * choice the user made is not overwritten. onAccountChanged resets it so that the new
     * account's defaults apply.
     */
    public boolean smimeDefaultsLoaded;
    public SMIMESettingsInfo smimeSettings;
    public boolean smimeEncrypt;
    public boolean smimeSign;
    /**
     * A static counter incremented for each save or send request. Its values key activeTasks, so
     * they stay unique within the process even across activity instances.
     */
    public static long lastSaveTime;
    /**
     * The message being edited. SaveDraftTask and loadMessageById lock on this object; since the
     * field itself is replaced when a draft loads, the lock is taken on whichever object it holds
     * at that moment. An id of -1 means no stored draft, as onSaveInstanceState reads it.
     */
    public EmailMessage2 draft = new EmailMessage2();
    /**
     * Attachments of the message, both the listed ones and the inline images. addAttachment
     * enforces the count limit; inline images skip it and have no row in refreshAttachmentViews.
     */
    public final ArrayList<CalendarAttachment> attachments = new ArrayList<>();
    /**
     * Attachments of the source message. They are compared with attachments when merging in
     * saveMessage, when removing in onRemoveAttachmentClicked, and when checking forwarding policy
     * in areAttachmentsAllowed.
     */
    public ArrayList<CalendarAttachment> originalAttachments = new ArrayList<>();
    /**
     * The message being replied to or forwarded, or null for a new message. Several steps read it:
     * quoted text, the From row lock, the reply fields fillDraftMessage writes, and the download
     * checks.
     */
    public EmailMessage2 originalMessage;
    /**
     * Set after a successful send through sendUnchecked. finish then reports RESULT_OK instead of
     * RESULT_CANCELED.
     */
    public boolean hasChanges = false;
    public boolean restoringState = false;

    public boolean pickingInlineImage = false;
    /**
     * Whether the quick-text menu item is shown and enabled. DeleteAccountMessagesTask sets it
     * from whether the account has any mailbox.
     */
    public Boolean menuEnabled = Boolean.TRUE;

    /**
     * Groups the background tasks of this screen so that callSuperOnDestroy can cancel them all at
     * once.
     */
    public final BackgroundExecutor.Tracker asyncTaskGroup = new BackgroundExecutor.Tracker();
    public AddressAdapter toAdapter;
    public String attachmentDialogMimeType = null;
    public AddressAdapter bccAdapter;

    /**
     * Watches the source message while its full download runs. Its runnable reloads the source
     * only while sourceFetchInProgress is set.
     */
    public ContentChangeObserver sourceObserver;

    /**
     * Watches the draft's row after checkDraftDownloadState asked to wait. Its runnable reloads
     * the draft only while draftFetchInProgress is set.
     */
    public ContentChangeObserver draftObserver;

    /**
     * Set when the rich editor hides its toolbar. The Format menu item is shown only while this is
     * true, and resetEditor clears it.
     */
    public boolean richTextActionsHidden;


    /**
     * Receives the attachments of a message on the main thread after loadAttachments has read
     * them. The array is never null: an empty result arrives as an empty array.
     */
    public interface AttachmentsCallback {
        public void onAttachmentsLoaded(CalendarAttachment[] attachments);
    }

    /**
     * onDraftLoaded returns false when the draft is not ready yet because its body or attachments
     * still need downloading. LoadDraftTask then skips setStateLoaded, and the load runs again
     * later.
     */
    public interface DraftLoadCallback {
        public boolean onDraftLoaded(EmailMessage2 message, MessageBodies bodies);
        public void onLoadFailed();
    }

    /**
     * The checks run in order and stop at the first that fails: address syntax, at least one
     * recipient, an account, policy objects, domain policy for any mail, domain policy for
     * attachments, and finally an empty-draft prompt. Only the last path sends without asking, and
     * a missing policy object sends at once.
     */
    public final void sendMessage() {
        if (!validateAddresses()) {
            Toast.makeText(this, getString(R.string.message_compose_error_invalid_email), Toast.LENGTH_LONG).show();
        } else if (getAddresses(toField).length == 0 && getAddresses(ccField).length == 0
                && getAddresses(bccField).length == 0) {
            // Reached when none of To, Cc and Bcc holds a parsed address; a single Bcc address
            // alone would have been enough to pass.
            TextView view = toField;
            view.setError(getString(R.string.message_compose_error_no_recipients));
            Toast.makeText(this, getString(R.string.message_compose_error_no_recipients), Toast.LENGTH_LONG).show();
        } else {
            EmailAccount currentAccount = account;
            // Without an account nothing can be saved or sent, so the screen closes without
            // writing anything.
            if (currentAccount == null) {
                FileLogger.logDebug(LOG_TAG, "Account was null trying to send message, aborting");
                finish();
                return;
            }
            SyncOptions policy = SyncOptions.forAccount(this, currentAccount.id);
            PimAppPolicy emailPolicy = AgentRegistry.getPolicy();
            // Without the sync options or the app policy, no domain or attachment rule can be
            // checked, so the message goes out through sendUnchecked with no further checks.
            if (policy == null || emailPolicy == null) {
                FileLogger.logWarning(LOG_TAG, "policy is null, and too bad we can't really do anything here.");
                sendUnchecked();
                return;
            }
            String address = account.emailAddress;
            String ownDomain = address.substring(address.indexOf("@") + 1);
            String blockedRecipients;
            // When the app policy lists disallowed domains, the list is a block list. Otherwise it
            // is an allow list that always includes the account's own domain; for example, own
            // domain corp.com and other domains 'partner.org' give 'corp.com,partner.org'.
            if (emailPolicy.isDisallowedDomainsForEmails()) {
                blockedRecipients = findDisallowedAddresses(policy.emailOtherAllowedDomains, false, policy.supportEmailAddress);
            } else {
                blockedRecipients = findDisallowedAddresses(ownDomain + "," + policy.emailOtherAllowedDomains, true,
                        policy.supportEmailAddress);
            }
            // A blocked recipient matters only when the sync options restrict external domains.
            // The warnUser type asks for confirmation, and showConfirmDialog sends on yes; any
            // other type refuses with a centered toast and sends nothing.
            if (policy.restrictExternalDomains && blockedRecipients != null) {
                if (AgentRegistry.getPolicy() != null
                        && "warnUser".equals(AgentRegistry.getPolicy().getRestrictEmailToExternalDomainType())) {
                    String warning = String.format(getString(R.string.warn_send_email), blockedRecipients);
                    FileLogger.logDebug("MessageCompose", warning);
                    showConfirmDialog(getString(R.string.warning),
                            String.format(getString(R.string.warn_send_email), blockedRecipients));
                } else {
                    String prohibited = String.format(getString(R.string.prohibit_send_email), blockedRecipients);
                    FileLogger.logDebug("MessageCompose", prohibited);
                    Toast toast = Toast.makeText(this,
                            String.format(getString(R.string.prohibit_send_email), blockedRecipients),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } else {
                String blockedAttachmentRecipients;
                // The attachment rule picks its list in the same way, except that the own domain
                // joins the allow list only when allowOwnDomain is set.
                if (emailPolicy.isDisallowedDomainsForAttachmentForwarding()) {
                    blockedAttachmentRecipients = findDisallowedAddresses(policy.attachmentOtherAllowedDomains, false,
                            policy.supportEmailAddress);
                } else if (!policy.allowOwnDomain) {
                    blockedAttachmentRecipients = findDisallowedAddresses(policy.attachmentOtherAllowedDomains, true,
                            policy.supportEmailAddress);
                } else {
                    blockedAttachmentRecipients = findDisallowedAddresses(ownDomain + "," + policy.attachmentOtherAllowedDomains,
                            true, policy.supportEmailAddress);
                }
                // Sending is refused only when all three hold: attachment forwarding is
                // restricted, some recipient falls outside the rule, and some attachment is new or
                // changed and not of a type in allowedMimeTypes. A message without attachments
                // always passes, because areAttachmentsAllowed returns true for an empty list.
                if (policy.restrictAttachmentForwarding && blockedAttachmentRecipients != null
                        && !areAttachmentsAllowed(attachments, originalAttachments, policy.allowedMimeTypes)) {
                    FileLogger.logInfo("MessageCompose", "Sending email is to " + blockedAttachmentRecipients
                            + " is prohibited under your corporate policy");
                    String message = getString(R.string.prohibit_forward_attachment);
                    EmailMessage2 current = draft;
                    // A draft with flag 0x800000 gets the variant message without a suggestion.
                    // Both formats take the list of blocked recipients as their argument.
                    Toast toast = Toast.makeText(this,
                            String.format(current != null && (current.flags & 0x800000) != 0
                                    ? getString(R.string.prohibit_forward_attachment_no_suggestion) : message,
                                    blockedAttachmentRecipients), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (isDraftEmpty()) {
                    showConfirmDialog(getString(R.string.email_empty_caution_title),
                            getString(R.string.email_empty_caution_message));
                } else {
                    sendUnchecked();
                }
            }
        }
    }

    /**
     * Only a switch between two different accounts resets anything. The first assignment, with
     * oldAccount null, changes nothing. On a switch, the draft id is set to -1, the value
     * onSaveInstanceState reads as no stored draft, and the protect template and S/MIME choices of
     * the old account are cleared so that updateSmimeOptions loads the new account's defaults.
     * newAccount must not be null; applyAccount makes sure of that.
     */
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

    /**
     * Copies a loaded draft into the screen. With includeFields false, the subject, recipients and
     * body the user already has are kept, and only the send state and the quoted-text state are
     * set again.
     */
    public void applyMessageFields(EmailMessage2 message, boolean includeFields) {

        // Flag 0x800000 hides Send and locks the encrypt box; below, it also forces the 'Fwd: '
        // subject prefix.
        if ((message.flags & 0x800000) != 0) {
            sendButton.setVisibility(View.GONE);
            encryptCheckBox.setEnabled(false);
        }

        if (includeFields) {
            String subject = message.subject;
            if ((message.flags & 0x800000) != 0) {
                // The prefix test ignores case: 'FWD: Plan' stays as it is, while 'Plan' becomes
                // 'Fwd: Plan'.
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

            // HTML wins in the rich editor and text wins in the plain one; the other form is
            // converted when it is the only one present. The rich editor stays editable only if
            // the HTML is valid and policy allows sending to the message's To recipients.
            if (richTextEnabled) {
                if (!TextUtils.isEmpty(message.html)) {
                    boolean canEdit = CollectionUtils.isValidHtml(message.html);
                    bodyEditor.setHtml(message.html, canEdit && isSendable(message, true));
                } else if (!TextUtils.isEmpty(message.text)) {
                    String html = HtmlEscaper.escape(message.text);
                    boolean canEdit = CollectionUtils.isValidHtml(html);
                    bodyEditor.setHtml(html, canEdit && isSendable(message, true));
                }
            } else {
                if (!TextUtils.isEmpty(message.text)) {
                    plainBodyField.setText(message.text);
                } else if (!TextUtils.isEmpty(message.html)) {
                    // Html.fromHtml drops the markup, so only the visible text reaches the plain
                    // field.
                    Spanned htmlBody = Html.fromHtml(message.html);
                    plainBodyField.setText(htmlBody.toString());
                }
            }

            // Runs after the recipient fields are filled, so that Bcc-to-self and the Cc/Bcc icons
            // see the final recipient lists.
            addSelfToBcc();
            updateRecipientIcons();

            focusFirstEmptyField();
            // Importance 2 is high: the toggle below turns the important mark on for it
            contentChanged = (message.importance != 2);
            // Worked through: for importance 1, contentChanged is set to true above, the toggle
            // turns it to false and shows the unmarked badge; for importance 2, it is set to false
            // and the toggle marks the message.
            toggleMarkedImportant();
        }

        // Freshly loaded fields count as saved, so the Save item starts disabled.
        updateSendState(false);
        // A draft saved as an inline response reopens in that mode. Otherwise the quoted source is
        // shown again, and the include box is restored from flag 0x20000, which fillDraftMessage
        // sets when quoted text was left out.
        if ((draft.flags & 0x8000000) != 0) {
            enableRespondInline(false);
        } else {
            showQuotedText(message, message.textReply, message.htmlReply, this.originalAttachments, true);
            setIncludeQuoted((draft.flags & 0x20000) == 0, false);
        }
    }

    /**
     * Asked by the recipient views for each address, to choose the address's security mark. The
     * answer is NOT_APPLICABLE unless the S/MIME policy is on and encryption is selected. In that
     * case it is SECURE when findByEmail returns at least one certificate for the address, and
     * INSECURE otherwise, for example when the certificate store has nothing for it.
     */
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

    /**
     * Matches the active editor: '<br>' for HTML and '\n' for plain text. setBodyText puts two of
     * them between the body and the signature, and isBodyEmpty compares against the same form.
     */
    public final String lineBreak() {
        return richTextEnabled ? "<br>" : "\n";
    }

    /**
     * Builds the reply or forward around the source message d. Reply and reply-all refill the
     * recipients through loadDraft; reply-all also takes the To and Cc lists. Forward clears the
     * recipients unless a draft is being edited. Both then show the source body as quoted text
     * with the include box checked.
     */
    public void processSourceMessage(EmailMessage2 d, EmailAccount acct) {
        String subject = d.subject != null ? d.subject : "";
        if ("com.zalrenex.maas360.email.intent.action.REPLY".equals(action)
                || "com.zalrenex.maas360.email.intent.action.REPLY_ALL".equals(action)) {
            loadDraft(d, acct, "com.zalrenex.maas360.email.intent.action.REPLY_ALL".equals(action));
            // A subject that already starts with 're:' in any case is kept: 'RE: Plan' stays, and
            // 'Plan' becomes 'Re: Plan'.
            if (!subject.toLowerCase().startsWith("re:")) {
                subjectField.setText("Re: " + subject);
            } else {
                subjectField.setText(subject);
            }
            showQuotedText(d, d.text, d.html, originalAttachments, false);
            setIncludeQuoted(true, false);
        } else if ("com.zalrenex.maas360.email.intent.action.FORWARD".equals(action)) {
            // A draft opened for editing already holds the recipients the user chose, so they are
            // kept when its action becomes forward.
            if (!"com.zalrenex.maas360.email.intent.action.EDIT_DRAFT".equals(getIntent().getAction())) {
                clearAllRecipient();
            }
            if (!subject.toLowerCase().startsWith("fwd:")) {
                subject = "Fwd: " + subject;
            }
            subjectField.setText(subject);
            showQuotedText(d, d.text, d.html, originalAttachments, false);
            setIncludeQuoted(true, false);
        } else {
            // Other actions only log here and still run the common steps below.
            FileLogger.logError("Email", "Unexpected action for a call to processSourceMessage " + action);
        }
        addSelfToBcc();
        updateRecipientIcons();
        focusFirstEmptyField();
    }

    /**
     * Applies the chosen template. With asDefault, it also stores the template's id as the
     * account's default in the account's rights-management JSON and writes that field back to the
     * account row. A null template stores the id string that updateProtectNotice and
     * selectDefaultTemplate treat as no template. If the JSON does not parse, no default is
     * stored, but the template still applies.
     */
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
        // Three modes, chosen per attachment. (1) Source pinned and sync off: each content id not
        // merged yet is added. (2) Source pinned and sync on: only attachments with a content URI
        // are added, and the rest fall into (3). (3) Otherwise, an attachment whose content id is
        // already merged is removed. Example: merged holds cid A, and merging A and B in mode 1
        // adds B and returns true; in mode 3, A is removed, B is skipped, and the result is true.
        boolean attachmentsMerged = false;

        // HashMap accepts a null key, so all attachments without a content id share one entry and
        // match each other in the lookups below; when several share a content id, the last one
        // wins.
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
                    // removeAttachment also deletes the stored attachment row when the attachment
                    // belongs to this draft and has been saved.
                    removeAttachment(mergedAttachmentsList, existingCidAttachments.get(a.contentId));
                }
            }
            // Reached only after an add or a remove; the skipped cases continue above without
            // setting the result.
            attachmentsMerged = true;
        }
        return attachmentsMerged;
    }

    /**
     * Collapses the Cc and Bcc rows only when both are empty, so entered addresses never get
     * hidden.
     */
    public final void resetCcBccVisibility() {
        if (ccField.length() == 0 && bccField.length() == 0) {
            ccBccView.setVisibilities(true, false, false);
            addCcBccButton.setVisibility(View.VISIBLE);
            removeCcBccButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by the recipient, subject and plain body fields: any edit marks the message as having
     * unsaved changes, which enables Save and lets autoSaveIfNeeded act.
     */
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

    /**
     * Mirror of addTextWatchers. setStateLoaded, saveMessage and onRestoreInstanceState remove
     * before adding, so that no listener is registered twice and their own rewrites of the fields
     * do not count as edits.
     */
    public final void removeTextWatchers() {
        this.toField.removeTextChangedListener(textWatcher);
        this.ccField.removeTextChangedListener(textWatcher);
        this.bccField.removeTextChangedListener(textWatcher);
        this.subjectField.removeTextChangedListener(textWatcher);
        if (richTextEnabled) {
            bodyEditor.removeContentChangeListener();
            bodyEditor.removeToolbarListener();
            bodyEditor.removeSelectionListener();
            bodyEditor.removeImagePickListener();
        } else {
            plainBodyField.removeTextChangedListener(textWatcher);
        }
    }

    /**
     * The rich editor's counterpart of textWatcher, marking the message unsaved on any content
     * change.
     */
    public final RichEditText.ContentChangeListener editorWatcher = new RichEditText.ContentChangeListener() {

        @Override
        public void onChanged() {
            MessageCompose.this.updateSendState(true);
        }

    };

    /**
     * Picking reply, reply-all or forward in the action-bar list switches the action through
     * setAction, which rebuilds the message for the new action.
     */
    public final ActionBar.OnNavigationListener attachmentSpinnerListener = new ActionBar.OnNavigationListener() {
        @Override
        public boolean onNavigationItemSelected(int index, long id) {
            MessageCompose compose = MessageCompose.this;
            compose.setAction(compose.actionAdapter.getActionAt(index));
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

        // With no domains in block-list mode nothing can be blocked, so null is returned at once.
        // With no domains in allow-list mode the list stays empty and every recipient that is not
        // exempt is reported.
        if (!(domains == null && allowListMode == false)) {

            boolean chipsEnabled = CompatChecks.isEnabled();

            List<String> domainList = new ArrayList<String>();
            if (domains != null) {
                // The list is split on ',' only, and each entry is compared exactly as written.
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
                    // The support address passes in every mode. It is compared with the
                    // lower-cased address, so it must be given in lower case to match.
                    if (address.equals(exemptAddress)) continue;

                    domain = address.substring(address.indexOf("@") + 1);
                    // An address is rejected when its domain is listed in block-list mode, or when
                    // it is not listed in allow-list mode.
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
                    // Chip views mark addresses themselves, so the inline error is set only on
                    // plain fields. The error text lists every address found so far, including
                    // those from earlier fields.
                    if (!chipsEnabled || !(fieldView instanceof RecipientEditTextView)) {
                        fieldView.setError(String.format(getString(R.string.prohibit_send_email), disallowedAddresses));
                    }
                }
            }
        }
        return disallowedAddresses;
    }

    /**
     * Routes by action. Send-style intents prefill from extras and attach shared streams; reply
     * and forward load the source message; edit-draft loads the draft; anything else opens an
     * empty message with the signature. The two loading paths mark the state loaded from their
     * callbacks, and the other two paths do it here.
     */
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
            // A reply or forward started from a notification clears that notification and records
            // the message as notified; both ids must be valid for this.
            if (notificationId >= 0 && sourceMessageId > 0L) {
                NotificationHelper2.cancel((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE), "EMAIL", notificationId);
                NotificationController.getInstance(this).clearMessageNotification(sourceMessageId);
                NotificationController.markMessagesNotified(this, new ArrayList<Long>(Arrays.asList(sourceMessageId)), 2);
            }
            // Kept for saveDraftIfNeeded, which marks the source read when the screen closes.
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

    /**
     * Reads the chips of a recipient view as name, address and photo results for
     * ContactLookup.merge; the cast needs a RecipientEditTextView. An entry whose destination does
     * not parse to an address is logged and skipped.
     */
    public final List<ContactLookup.ContactLookupResult> getRecipientEntries(MultiAutoCompleteTextView view) {
        RecipientEntry[] entries = ((RecipientEditTextView) view)
                .getAllSortedRecipientEntries();
        List<ContactLookup.ContactLookupResult> result = new ArrayList<>();
        for (RecipientEntry entry : entries) {
            try {
                ContactPair[] parsed = ContactPair.parseList(entry.getDestination());
                if (parsed.length > 0 && !TextUtils.isEmpty(parsed[0].getAddress())) {
                    result.add(new ContactLookup.ContactLookupResult(entry.getDisplayName(), parsed[0].getAddress(), entry.getPhotoThumbnailUri()));
                    // continue skips the failure log below for entries that parsed.
                    continue;
                }
            } catch (Exception e) {
                FileLogger.logError(LOG_TAG, e);
            }
            FileLogger.logDebug(LOG_TAG, "Unable to parse email address for " + entry.getDisplayName() + ": " + entry.getDestination());
        }
        return result;
    }

    /**
     * Records the id at once, under the draft lock, so that onSaveInstanceState can store it
     * before the load completes. clearTask, when given, is a save still running from before
     * recreation, and LoadDraftTask waits for the id it produces.
     */
    public final void loadMessageById(long messageId, SaveDraftTask clearTask, boolean setIncludeQuotedText) {
        synchronized (draft) {
            draft.id = messageId;
        }
        LoadDraftTask loadTask = new LoadDraftTask(messageId, clearTask, new DraftLoadCallback() {

                @Override
                public boolean onDraftLoaded(EmailMessage2 d, MessageBodies bodies) {
                    // The bodies come from a separate table, so they are copied onto the message
                    // before it becomes the draft.
                    d.html = bodies.html;
                    d.text = bodies.text;
                    d.htmlReply = bodies.htmlReply;
                    d.textReply = bodies.textReply;
                    d.introText = bodies.introText;
                    d.sourceKey = bodies.sourceKey;
                    MessageCompose.this.draft = d;
                    // While the draft or its attachments still need downloading, the callback
                    // returns false and waits. The observer fires when the message row changes,
                    // and the draft observer's runnable reloads while draftFetchInProgress is set.
                    // Registering only when not yet registered keeps repeated loads from stacking
                    // observers.
                    if (MessageCompose.this.checkDraftDownloadState()) {
                        // Defer until the body changes are observed
                        if (!MessageCompose.this.draftObserver.isRegistered()) {
                            MessageCompose.this.draftObserver.register(
                                    ContentUris.withAppendedId(Uri.withAppendedPath(EmailMessage2.CONTENT_URI, "update"),
                                            MessageCompose.this.draft.id));
                        }
                        return false;
                    }
                    MessageCompose.this.initialized = true;
                    MessageCompose.this.applyMessageFields(d, setIncludeQuotedText);
                    MessageCompose compose = MessageCompose.this;
                    // Attachments load in a second background pass. Each is added, inline images
                    // are pointed back to through contentIdMap, and the body is set again with the
                    // result.
                    compose.loadAttachments(d.id, compose.account, new AttachmentsCallback() {
                        @Override
                        public void onAttachmentsLoaded(CalendarAttachment[] attachments) {
                            String htmlBody = MessageCompose.this.draft.html;
                            for (CalendarAttachment a : attachments) {
                                MessageCompose.this.addAttachment(a);
                                if (MessageCompose.this.richTextEnabled) {
                                    htmlBody = HtmlEscaper.embedInlineImage(htmlBody, a,
                                            MessageCompose.this.contentIdMap);
                                }
                            }
                            if (MessageCompose.this.richTextEnabled
                                    && MessageCompose.this.bodyEditor != null) {
                                boolean canEdit = CollectionUtils.isValidHtml(htmlBody);
                                MessageCompose.this.bodyEditor
                                        .setHtml(htmlBody, canEdit && MessageCompose.this.isSendable(d, true));
                            }
                            MessageCompose.this.updateSendState(true);
                        }
                    });
                    // A draft that was a reply or forward also reloads its source, for the quoted
                    // text and the attachment merge, with the original marked not accessible.
                    long sourceMessageId = d.sourceKey;
                    if (sourceMessageId != -1L) {
                        MessageCompose.this.loadSourceMessage(sourceMessageId, false);
                    }

                    // The S/MIME choices come from the draft when the policy is on, with signing
                    // forced on if the policy always signs; otherwise both are off.
                    MessageCompose.this.protectTemplate = RightsManagementTemplate.fromJson(d.rightsManagementInfo);
                    if (MessageCompose.this.smimeSettings != null
                            && MessageCompose.this.smimeSettings.mPolicyEnabled) {
                        MessageCompose.this.smimeEncrypt = d.smimeEncrypted;
                        boolean sign = d.smimeSigned || MessageCompose.this.smimeSettings.mPolicyAlwaysSign;
                        MessageCompose.this.smimeSign = sign;
                    } else {
                        MessageCompose.this.smimeEncrypt = false;
                        MessageCompose.this.smimeSign = false;
                    }

                    // Encryption that policy requires for these recipients overrides the draft's
                    // choice; refreshSmimeState then updates the recipient marks and the menu.
                    MessageCompose.this.checkSmimeEncryption();
                    MessageCompose.this.refreshSmimeState();
                    return true;
                }

                @Override
                public void onLoadFailed() {
                    CollectionUtils.showToast(MessageCompose.this, R.string.error_loading_message_body);
                    MessageCompose.this.finish();
                }

        });
        loadTask.execute();
    }

    /**
     * Lets onPrepareOptionsMenu show the Format item, which brings the toolbar back through
     * resetEditor.
     */
    @Override
    public void onToolbarHidden() {
        richTextActionsHidden = true;
        invalidateOptionsMenu();
    }

    /**
     * Maps the three contact buttons to request codes 6, 7 and 8, and getRecipientView maps the
     * codes back to fields. Any other id gives -1, which handleMenuItem reads as not a contact
     * button.
     */
    public final int getContactPickerRequestCode(int viewId) {
        if (viewId == ViewIds.select_from_contacts_to) {
            return CONTACT_PICKER_TO;
        }
        if (viewId == ViewIds.select_from_contacts_cc) {
            return CONTACT_PICKER_CC;
        }
        if (viewId == ViewIds.select_from_contacts_bcc) {
            return CONTACT_PICKER_BCC;
        }
        return -1;
    }

    /**
     * Starts the compose screen replying to the message, to its sender or to all its recipients.
     */
    public static void replyToMessage(Context context, long messageId, boolean replyAll) {
        context.startActivity(createComposeIntent(context, replyAll
                ? "com.zalrenex.maas360.email.intent.action.REPLY_ALL"
                : "com.zalrenex.maas360.email.intent.action.REPLY", messageId));
    }

    public static void forwardMessage(Context context, long messageId) {
        context.startActivity(createComposeIntent(context,
                "com.zalrenex.maas360.email.intent.action.FORWARD", messageId));
    }

    public static void openDraftForEditing(Context context, long messageId) {
        context.startActivity(createEditDraftIntent(context, messageId));
    }

    public static Intent createEditDraftIntent(Context context, long messageId) {
        return createComposeIntent(context, "com.zalrenex.maas360.email.intent.action.EDIT_DRAFT", messageId);
    }

    /**
     * Starts a new message from the given account.
     */
    public static void openInAppCompose(Context context, long accountId) {
        // No action is set, so processIntent takes its last branch and opens an empty message with
        // the signature from the given account.
        Intent intent = new Intent(context, MessageCompose.class);
        intent.putExtra("account_id", accountId);
        intent.putExtra("from_within_app", FROM_WITHIN_APP_TOKEN);
        context.startActivity(intent);
    }

    public static Intent createComposeIntent(Context context, String action, long messageId) {
        Intent intent = new Intent(context, MessageCompose.class);
        intent.setAction(action);
        intent.putExtra("message_id", messageId);
        // The per-process token marks the intent as the app's own. With it, handleShareUri and the
        // in-app stream accept the URI, policy import checks are skipped, and exitCompose only
        // finishes.
        intent.putExtra("from_within_app", FROM_WITHIN_APP_TOKEN);
        return intent;
    }

    /**
     * The header put above a quoted message: who sent it, when, to whom and its subject, one per
     * line.
     */
    public static String buildForwardHeader(Context context, EmailMessage2 message) {
        StringBuilder header = new StringBuilder("-------- Original Message --------\n");
        header.append("From: ").append(packed(message.fromList)).append('\n');
        // Date, time and year, in the format of the device's locale.
        header.append("Date: ").append(DateUtils.formatDateTime(context, message.timeStamp,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR)).append('\n');
        header.append("To: ").append(packed(message.toList)).append('\n');
        String cc = packed(message.ccList);
        if (cc.length() > 0) {
            header.append("Cc: ").append(cc).append('\n');
        }
        header.append("Subject: ").append(message.subject != null ? message.subject : "");
        return header.toString();
    }

    /**
     * Normalizes an address list through parse and pack; a null pack result becomes empty text, so
     * the header never shows 'null'.
     */
    public static String packed(String addresses) {
        String packedAddresses = ContactPair.pack(ContactPair.parseList(addresses));
        return packedAddresses != null ? packedAddresses : "";
    }

    /**
     * A new file in the cache for the camera to write the picture into.
     */
    public static File createCameraImageFile(Context context) throws IOException {
        File dir = new File(context.getCacheDir(), "camera");
        // mkdirs also creates missing parent folders. When the folder cannot be made, the result
        // is null, which launchAttachmentPicker reads as camera unavailable.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        // createTempFile adds a unique part between the prefix and the suffix, so two captures in
        // the same millisecond still get different files.
        return File.createTempFile("IMG_" + System.currentTimeMillis(), ".jpg", dir);
    }

    /**
     * Appends the addresses saved by parseRecipients: a name (or null) followed by its address.
     */
    public static void appendAddresses(MultiAutoCompleteTextView view, String[] namesAndAddresses) {
        // A null array, which getStringArray returns for a missing key, adds nothing.
        if (namesAndAddresses == null) {
            return;
        }
        for (int i = 0; i + 1 < namesAndAddresses.length; i += 2) {
            String name = namesAndAddresses[i];
            String address = namesAndAddresses[i + 1];
            view.append((name != null ? name + " <" + address + ">" : address) + ", ");
        }
    }

    /**
     * The field text is trimmed before parsing, so the ', ' that the append helpers leave at the
     * end is not passed to parseList.
     */
    public final ContactPair[] getAddresses(TextView view) {
        return ContactPair.parseList(view.getText().toString().trim());
    }

    /**
     * Round-trips the field through parse and pack, giving the normalized list that the draft
     * stores as to, cc or bcc.
     */
    public final String readAddressText(TextView view) {
        return ContactPair.pack(getAddresses(view));
    }

    /**
     * Bare addresses of To, Cc and Bcc in that order, with duplicates kept. Used for the S/MIME
     * checks, the certificate search, and telling reply from reply-all in getRequestAction.
     */
    public final List<String> getRecipientAddresses() {
        List<String> addresses = new ArrayList<String>();
        for (TextView view : new TextView[] { toField, ccField, bccField }) {
            for (ContactPair pair : getAddresses(view)) {
                addresses.add(pair.getAddress());
            }
        }
        return addresses;
    }

    /**
     * Each append ends with ', ' so the tokenizer sees a finished address and the next one starts
     * cleanly; null or empty input adds nothing.
     */
    public final void appendRecipientsFromString(MultiAutoCompleteTextView view, String addresses) {
        if (!TextUtils.isEmpty(addresses)) {
            view.append(addresses + ", ");
        }
    }

    public final void appendRecipientArray(MultiAutoCompleteTextView view, ContactPair[] pairs) {
        for (ContactPair pair : pairs) {
            appendRecipientsFromString(view, pair.toString());
        }
    }

    public final void appendStringArray(MultiAutoCompleteTextView view, String[] addresses) {
        for (String address : addresses) {
            appendRecipientsFromString(view, address);
        }
    }

    /**
     * Appends each address that is neither the account's own nor in the list yet, and adds it to
     * the list.
     */
    public final void addUniqueRecipients(String addresses, String ownAddress, MultiAutoCompleteTextView view,
            ArrayList<ContactPair> recipients) {
        // recipients is shared across calls, so an address already placed in To is not repeated in
        // Cc. The own-address test ignores case, while the duplicate test uses ContactPair
        // equality.
        for (ContactPair pair : ContactPair.parseList(addresses)) {
            if (!pair.getAddress().equalsIgnoreCase(ownAddress) && !recipients.contains(pair)) {
                recipients.add(pair);
                appendRecipientsFromString(view, pair.toString());
            }
        }
    }

    /**
     * null for any code other than the three contact-picker codes.
     */
    public final MultiAutoCompleteTextView getRecipientView(int requestCode) {
        if (requestCode == CONTACT_PICKER_TO) {
            return toField;
        }
        if (requestCode == CONTACT_PICKER_CC) {
            return ccField;
        }
        if (requestCode == CONTACT_PICKER_BCC) {
            return bccField;
        }
        return null;
    }

    /**
     * The account named by the intent's account_id, else the default account, else the first one.
     */
    public final void initAccountFromIntent(Intent intent) {
        List<EmailAccount> allAccounts = EmailAccount.getAllAccounts(this);
        // Without the extra the id is -1, which matches no account, so the default account is
        // tried next.
        EmailAccount chosen = findAccountById(allAccounts, intent.getLongExtra("account_id", -1L));
        if (chosen == null) {
            chosen = findAccountById(allAccounts, EmailAccount.getDefaultAccountId(this));
        }
        if (chosen == null && allAccounts != null && !allAccounts.isEmpty()) {
            chosen = allAccounts.get(0);
        }
        // With allAccounts null or empty, chosen stays null, and applyAccount then stores the list
        // but skips the account-change handling.
        applyAccount(allAccounts, chosen);
    }

    /**
     * Swaps account before calling onAccountChanged, so the old and new accounts can be compared.
     * It then reloads the S/MIME settings and the From row. Call it before any code that reads
     * account, as LoadDraftTask does before its callback.
     */
    public final void applyAccount(List<EmailAccount> allAccounts, EmailAccount newAccount) {
        EmailAccount oldAccount = account;
        accounts = allAccounts;
        account = newAccount;
        if (newAccount != null) {
            onAccountChanged(oldAccount, newAccount);
            updateSmimeOptions();
        }
        updateFromField();
    }

    /**
     * Loads the account's S/MIME settings; its defaults apply once per account.
     */
    public final void updateSmimeOptions() {
        // Parsed from the account's JSON on every call; null without an account, which makes the
        // S/MIME checks elsewhere do nothing.
        smimeSettings = account != null ? SMIMESettingsInfo.fromJson(account.smimeSettings) : null;
        if (smimeSettings != null && smimeSettings.mPolicyEnabled && !smimeDefaultsLoaded) {
            smimeEncrypt = smimeSettings.mEncryptByDefault;
            // The always-sign policy forces signing on whatever the account's default is.
            smimeSign = smimeSettings.mSignByDefault || smimeSettings.mPolicyAlwaysSign;
            smimeDefaultsLoaded = true;
        }
        refreshSmimeState();
    }

    /**
     * Refreshes the recipient views under the S/MIME policy and rebuilds the menu, so the S/MIME
     * item and the recipient marks follow the new flags.
     */
    public final void refreshSmimeState() {
        applySmimePolicy();
        invalidateOptionsMenu();
    }

    /**
     * True when findByEmail, asked with 5 for the account's own address, returns a non-empty list.
     * account must not be null.
     */
    public final boolean isSigningCertificateValid() {
        List<StoredCertificate> certificates = ContextSingleton.getInstance(getApplicationContext())
                .findByEmail(account.emailAddress, 5);
        return certificates != null && !certificates.isEmpty();
    }

    /**
     * Whether policy restricts forwarding attachments by a list of blocked domains.
     */
    public final boolean isRestrictedByPolicy() {
        PimAppPolicy policy = AgentRegistry.getPolicy();
        return policy != null && policy.isDisallowedDomainsForAttachmentForwarding();
    }

    /**
     * Puts the text (or the signature alone) into the editor in use, with the signature below it.
     */
    public final void setBodyText(CharSequence text, String signature) {
        // Null text gives an empty body, so the result is then two line breaks and the signature.
        // Example, plain mode: text 'Hi' and signature 'Ann' give 'Hi\n\nAnn'. In rich mode the
        // text is escaped but the signature goes in as HTML. isBodyEmpty recognizes the
        // signature-only form.
        String body = text != null ? text.toString() : "";
        if (richTextEnabled) {
            bodyEditor.setHtml(HtmlEscaper.escape(body) + lineBreak() + lineBreak() + signature, true);
        } else {
            plainBodyField.setText(body + lineBreak() + lineBreak() + signature);
        }
    }

    public final void setFocus(View view) {
        view.requestFocus();
    }

    /**
     * Tapping a label moves focus to its field and opens the keyboard. Nothing is wired if either
     * view is missing from the layout.
     */
    public final void setFocusOnClick(int clickedId, int targetId) {
        View clicked = findViewById(clickedId);
        final View target = findViewById(targetId);
        if (clicked != null && target != null) {
            clicked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showKeyboardFor(target);
                }
            });
        }
    }

    /**
     * Checks the box and shows or hides the quoted WebView to match. changed says whether this
     * counts as an edit of the message.
     */
    public final void setIncludeQuoted(boolean include, boolean changed) {
        includeQuotedCheckBox.setChecked(include);
        quotedTextView.setVisibility(include ? View.VISIBLE : View.GONE);
        if (changed) {
            updateSendState(true);
        }
    }

    public final boolean isIncludeQuotedChecked() {
        return includeQuotedCheckBox.isChecked();
    }

    /**
     * Records whether the message differs from what was last saved; the save menu item follows it.
     */
    public final void updateSendState(boolean changed) {
        // isSaved is true while there are unsaved edits. Example: typing sets it true and enables
        // Save in onPrepareOptionsMenu, and autoSaveIfNeeded sets it false before it saves. The
        // menu is rebuilt only when the value flips.
        if (isSaved != changed) {
            isSaved = changed;
            invalidateOptionsMenu();
        }
    }

    /**
     * Once the message is loaded, edits count as changes.
     */
    public final void setStateLoaded(boolean loaded) {
        // The first change to loaded attaches the watchers after the fields were filled, so the
        // filling itself does not mark the message unsaved. draftLoaded also gates
        // sendOrSaveMessage.
        if (draftLoaded != loaded) {
            draftLoaded = loaded;
            removeTextWatchers();
            addTextWatchers();
        }
    }

    public final void setAction(String newAction) {
        // The same action again does nothing. A new one rebuilds the reply or forward through
        // saveMessage, which itself does nothing without a source message.
        if (TextUtils.equals(newAction, action)) {
            return;
        }
        action = newAction;
        saveMessage();
    }

    public final boolean hasSourceMessage() {
        return originalMessage != null;
    }

    /**
     * Guesses the action of a draft from its subject: forward, or a reply to one or more people.
     */
    public final String getRequestAction() {
        String subject = subjectField.getText().toString().toLowerCase();
        if (subject.startsWith("fwd:")) {
            return "com.zalrenex.maas360.email.intent.action.FORWARD";
        }
        if (subject.startsWith("re:")) {
            // More than one address across To, Cc and Bcc counts as reply-all: 'Re: Plan' sent to
            // two people gives REPLY_ALL, and sent to one gives REPLY.
            return getRecipientAddresses().size() > 1 ? "com.zalrenex.maas360.email.intent.action.REPLY_ALL"
                    : "com.zalrenex.maas360.email.intent.action.REPLY";
        }
        // null for any other subject, case ignored.
        return null;
    }

    /**
     * Clears the unsaved mark before starting the save, so another call from onPause, the Save
     * item or refreshCompose does not queue a second save for the same edits.
     */
    public final void autoSaveIfNeeded() {
        if (isSaved) {
            updateSendState(false);
            sendOrSaveMessage(false);
        }
    }

    /**
     * hasChanges makes finish report RESULT_OK. If the send is deferred (certificate search or an
     * invalid signing certificate), the screen stays open, and onDialogResult may finish it later.
     */
    public final void sendUnchecked() {
        if (sendOrSaveMessage(true)) {
            hasChanges = true;
            updateSendState(false);
            finish();
        }
    }

    /**
     * Saves the message, or sends it, in the background. An encrypted send first makes sure every
     * certificate is at hand; the certificate search reports back through onDialogResult.
     */
    public final boolean sendOrSaveMessage(boolean send) {
        // Until the message is loaded, the fields may not hold the draft yet, so nothing is saved
        // or sent.
        if (!draftLoaded) {
            FileLogger.logWarning(LOG_TAG, "Message not loaded yet, not saving");
            return false;
        }
        // Each request takes the next value of the static counter, under the activeTasks lock. The
        // value keys the task in activeTasks and is saved as requestId, so a recreated screen can
        // wait for this very save.
        synchronized (activeTasks) {
            accountId = ++lastSaveTime;
        }
        // For a send under the S/MIME policy, the certificate checks may stop here; returning
        // false keeps the screen open with nothing written.
        if (send && smimeSettings != null && smimeSettings.mPolicyEnabled) {
            checkSmimeEncryption();
            if (!checkSigningCertificate()) {
                return false;
            }
            // searchMissingCerts returns true when it takes over; its result then arrives in
            // onDialogResult, which sends under the same request id. The last argument is true
            // when policy does not require encryption for these recipients.
            if (smimeEncrypt && SmimeSearchDialog.searchMissingCerts(this, this, getSupportFragmentManager(),
                    account.emailAddress, getRecipientAddresses(), !smimeSettings.isEncryptionRequired(getRecipientAddresses()))) {
                return false;
            }
        }
        // doInBackground locks the draft object, so two saves cannot interleave their writes to
        // it.
        new SaveDraftTask(accountId, send).executeSerial();
        return true;
    }

    public final boolean addAttachment(CalendarAttachment attachment) {
        // Caps the list at the configured maximum count. At the limit, the attachment is dropped
        // with a toast and false is returned.
        if (attachments.size() >= AttachmentUtils.getMaxAttachmentCount(getApplicationContext())) {
            CollectionUtils.showToast(this, R.string.error_adding_attachment);
            return false;
        }
        attachments.add(attachment);
        refreshAttachmentViews();
        return true;
    }

    /**
     * Attaches the picked file, or puts it into the body as an inline image.
     */
    public final boolean importAttachment(Uri uri, int resizeThreshold, boolean inline) {
        // addAttachment(Uri, int) returns null both on failure and when a large image is queued
        // for resizing. Both give false here; the queued case is picked up by the resize dialog in
        // onActivityResult.
        CalendarAttachment attachment = addAttachment(uri, resizeThreshold);
        if (attachment == null) {
            return false;
        }
        // An inline image gets a content id and is placed in the editor. It goes straight into the
        // list, so it is not counted against the cap and has no row, since refreshAttachmentViews
        // skips content ids.
        if (inline && bodyEditor != null) {
            assignContentId(attachment);
            attachments.add(attachment);
            return true;
        }
        return addAttachment(attachment);
    }

    /**
     * Imports the picture the camera wrote.
     */
    public final boolean loadPendingAttachment(boolean inline) {
        // Used when the picker returns no data, because the camera writes to cameraCaptureUri
        // instead. Without a capture URI there is nothing to import.
        if (cameraCaptureUri == null) {
            return false;
        }
        int maxSize = inline ? AttachmentUtils.getMaxFileSize(getApplicationContext())
                : AttachmentUtils.getMaxAttachmentCount(getApplicationContext());
        return importAttachment(cameraCaptureUri, maxSize, inline);
    }

    /**
     * Attaches a file another app shares, unless policy keeps files of that app out.
     */
    public final boolean isAttachmentAllowed(Uri uri, Intent intent) {
        // Outside intents are checked against policy unless the calling package is on the
        // file-import allow list. With import restricted, or the SDK not activated, the file is
        // refused and the caller lists it. A file that merely fails to load still returns true,
        // since only policy refusals are listed.
        if (!isFromWithinApp() && !isFileImportAllowedFromApp(ShareCompat.getCallingPackage(this))) {
            try {
                if (AgentAppInfo.getAgentInfo().isRestrictImport()) {
                    return false;
                }
            } catch (AuthException2 e) {
                FileLogger.logWarning(LOG_TAG, e, "SDK Not activated");
                return false;
            }
        }
        CalendarAttachment attachment = addAttachment(uri, AttachmentUtils.getMaxAttachmentCount(getApplicationContext()));
        if (attachment != null) {
            addAttachment(attachment);
        }
        return true;
    }

    public final void requestStoragePermission() {
        String title = getString(R.string.storage_permission_blocking_title);
        String message = String.format(getString(R.string.storage_permission_blocking_msg),
                getString(R.string.pim_app_name));
        // Request id 4 is carried as the packet version, and PermissionCallback reruns
        // handleIncomingIntent when the permission is granted.
        startActivity(PermissionStore.createRequestIntent(this,
                new TransferPacket(PermissionScreen.DO_NOT_SHOW_RATIONALE_SCREEN, 4,
                        PermissionStore.toList(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }),
                        "", "", title, message),
                new PermissionCallback()));
    }

    /**
     * Whether the quoted message's network images stay blocked, by the same policy as the message
     * view; a sender's images shown before count only when the original is accessible.
     */
    public final boolean shouldBlockImages(EmailMessage2 message, boolean originalMessageAccessible) {
        PimAppPolicy policy = AgentRegistry.getPolicy();
        return CollectionUtils.shouldBlockImages(policy, CollectionUtils.shouldBlockNetworkImageByPrefix(message, policy),
                CollectionUtils.isDomainInImagesList(ContactPair.parseList(message.fromList), policy),
                originalMessageAccessible && CollectionUtils.hasShownExternalImages(policy, message));
    }

    /**
     * The menu items and the buttons of the screen; returns whether the id was handled.
     */
    public final boolean handleMenuItem(int id) {
        if (id == android.R.id.home) {
            exitCompose(false);
        } else if (id == ResourceIds3.send) {
            sendMessage();
        } else if (id == ResourceIds3.save) {
            autoSaveIfNeeded();
        } else if (id == ResourceIds3.discard) {
            showSettingsDialog();
        } else if (id == ResourceIds3.add_attachment) {
            pickFileByType(null);
        } else if (id == ResourceIds3.show_quick_text_list_dialog) {
            QuickTextDialog.newInstance(account).show(getSupportFragmentManager(), "quickText");
        } else if (id == ResourceIds3.protect) {
            showProtectDialog();
        } else if (id == ResourceIds3.smime_settings) {
            showSmimeDialog();
        } else if (id == ResourceIds3.format) {
            resetEditor();
        } else if (id == ResourceIds3.mark_important) {
            toggleMarkedImportant();
            updateSendState(true);
        } else if (id == ResourceIds3.add_cc_bcc) {
            showCcBcc();
        } else if (id == ResourceIds3.remove_cc_bcc) {
            resetCcBccVisibility();
        } else if (id == ResourceIds3.include_quoted_text) {
            setIncludeQuoted(isIncludeQuotedChecked(), true);
        } else if (id == ResourceIds3.respond_inline_button) {
            // Switches to inline response first, then copies the quoted text into the body after
            // the user's text.
            enableRespondInline(true);
            insertQuotedText();
        } else if (getContactPickerRequestCode(id) != -1) {
            startActivityForResult(new Intent(this, SelectEmailAddressActivity.class), getContactPickerRequestCode(id));
        } else {
            return false;
        }
        return true;
    }

    /**
     * A line break; the forward header's line breaks become <br> when it is quoted into HTML.
     */
    public static final Pattern ADDRESS_PATTERN = Pattern.compile("\r?\n");
    /**
     * Saves in flight, keyed by request id. Entries are added in the SaveDraftTask constructor and
     * removed in onSuccess. Being static lets a recreated activity find a save started by its
     * previous instance.
     */
    public static final ConcurrentHashMap<Long, SaveDraftTask> activeTasks = new ConcurrentHashMap<Long, SaveDraftTask>();
    public ImageView toContactsButton;
    public LinearLayout fromContainer;
    public ImageView showAccountsButton;
    public TextView fromView;
    public RichTextActions richTextActions;
    public View attachmentDivider;
    public View attachmentsCollapsed;
    public ViewGroup attachmentsView;
    public CheckBox includeQuotedCheckBox;
    public Button respondInlineButton;
    public WebView quotedTextView;
    public ImageView markImportantButton;
    public ActionSpinnerAdapter actionAdapter;
    public LinearLayout protectDetailsView;
    public TextView protectDetailsText;
    public boolean draftLoaded;
    public ArrayList<CalendarAttachment> pendingAttachments;
    public AddressAdapter ccAdapter;
    /**
     * Maps an inline image's content URI to the content id it was given. fillDraftMessage replaces
     * the URIs in the HTML with these ids, and embedInlineImage uses the map when drafts or quotes
     * are shown.
     */
    public HashMap<String, String> contentIdMap = new HashMap<String, String>();

    public static class MailtoQuery
    {
        public final Uri uri;

        public MailtoQuery(Uri uri) {
            this.uri = uri;
        }

        /**
         * Collects the values of every query parameter whose name matches the key, ignoring case.
         */
        public List<String> getQueryValues(String key) {
            List<String> vals = new ArrayList<String>();
            for (String s : uri.getQueryParameterNames())
            {
                if (s.equalsIgnoreCase(key))
                    vals.addAll(uri.getQueryParameters(s));
            }
            return vals;
        }
    }

    /**
     * Fills the screen from a send-style intent: the account, recipients from several extras and
     * the data URI, the subject, the body with signature, then any shared streams. Values are
     * appended, so one address given in two extras appears twice.
     */
    public void prefillFromIntent(Intent intent)
    {
        // The account must be chosen first, since the signature and Bcc-self below read it.
        initAccountFromIntent(intent);

        // Recipients passed in as a single address string.
        String recipient = intent.getStringExtra("message_to");
        if (recipient != null)
        {
            ContactPair[] tokens = ContactPair.parseList(recipient);
            appendRecipientArray(toField, tokens);
        }
        // Recipients passed in as an array of Strings.
        String[] extraStrings = intent.getStringArrayExtra(Intent.EXTRA_EMAIL);
        if (extraStrings != null && extraStrings.length > 0)
        {
            appendStringArray(toField, extraStrings);
        }

        extraStrings = intent.getStringArrayExtra(Intent.EXTRA_CC);
        if (extraStrings != null && extraStrings.length > 0)
        {
            appendStringArray(ccField, extraStrings);
        }

        extraStrings = intent.getStringArrayExtra(Intent.EXTRA_BCC);
        if (extraStrings != null && extraStrings.length > 0)
        {
            appendStringArray(bccField, extraStrings);
        }

        String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        if (subject != null)
        {
            subjectField.setText(subject);
        }
        // A mailto: URI may carry recipients, subject and body; any other URI carries recipients only
        Uri uri = intent.getData();
        if (uri != null)
        {
            String scheme = uri.getScheme();
            if ("mailto".equals(scheme))
            {
                parseMailto(uri.toString());
            }
            else
            {
                // For any other scheme, the part after the scheme, split on ',', is taken as To
                // addresses.
                String toRecipient = uri.getSchemeSpecificPart();
                if (toRecipient != null)
                    appendStringArray(toField, toRecipient.split(","));
            }
        }

        CharSequence body = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
        // Without body text the body stays as the layout left it, with no signature added.
        if (!TextUtils.isEmpty(body))
        {
            setBodyText(body, getSignatureOrEmpty(account));
        }

        // Runs after the fields are set; it may start the storage permission screen and attaches
        // shared streams.
        handleIncomingIntent(intent);
        addSelfToBcc();
        updateRecipientIcons();
        focusFirstEmptyField();
        // Shows the files that handleIncomingIntent refused under policy, if there are any.
        showAttachmentFailedDialog();
    }

    /**
     * Focus goes to the first empty one of To and subject, otherwise to whichever body editor is
     * active.
     */
    public final void focusFirstEmptyField()
    {
        if (toField.length() == 0)
        {
            setFocus(toField);
        }
        else if (subjectField.length() == 0)
        {
            setFocus(subjectField);
        }
        else if (richTextEnabled) {
            RichWebView richTextView = bodyEditor.getEditor();
            richTextView.focusEditor();
            setFocus(richTextView);
        }
        else
            setFocus(plainBodyField);
    }

    /**
     * Adds the content of a shared Uri as an attachment when the share comes from within the app.
     *
     * @param uri
     *            the shared Uri.
     * @return Whether the input was handled.
     */
    public final boolean handleShareUri(Uri uri) {
        // Only for intents carrying the in-app token. The uri must carry a filePath query
        // parameter (see createAttachmentFromFileUri) and resolve to a MIME type in
        // AttachmentUtils.ANY_MIME_TYPES.
        if (isFromWithinApp()) {
            CalendarAttachment attachment = createAttachmentFromFileUri(uri);
            if (attachment != null && !TextUtils.isEmpty(attachment.mimeType)) {
                if (MimeTypeMatcher.matches(attachment.mimeType, AttachmentUtils.ANY_MIME_TYPES)) {
                    return addAttachment(attachment);
                }
            }
        }
        return false;
    }

    public final void findViews()
    {
        // Some layouts wrap the recipient fields in containers. When the To container is absent,
        // the fields are looked up directly.
        ViewGroup toContainer = (ViewGroup) ViewFinder.findOptional(this, ResourceIds3.to_content);
        if (toContainer != null)
        {
            toField = (MultiAutoCompleteTextView) toContainer.findViewById(ResourceIds3.to);
            ccField =
                (MultiAutoCompleteTextView) ((ViewGroup) findViewById(ResourceIds3.cc_content))
                    .findViewById(ResourceIds3.cc);
            bccField =
                (MultiAutoCompleteTextView) ((ViewGroup) findViewById(ResourceIds3.bcc_content))
                    .findViewById(ResourceIds3.bcc);
        }
        else
        {
            toField = (MultiAutoCompleteTextView) ViewFinder.find(this, ResourceIds3.to);
            ccField = (MultiAutoCompleteTextView) ViewFinder.find(this, ResourceIds3.cc);
            bccField = (MultiAutoCompleteTextView) ViewFinder.find(this, ResourceIds3.bcc);
        }
        // Chip views are initialized and given this activity as their security callback, which is
        // E.
        if (toField instanceof RecipientEditTextView)
        {
            ((RecipientEditTextView)toField).initialize();
            ((RecipientEditTextView)toField).setSecurityCallback(this);

            ((RecipientEditTextView)ccField).initialize();
            ((RecipientEditTextView)ccField).setSecurityCallback(this);

            ((RecipientEditTextView)bccField).initialize();
            ((RecipientEditTextView)bccField).setSecurityCallback(this);
        }

        fromContainer = (LinearLayout)findViewById(ResourceIds3.from_content);
        fromView = (TextView)findViewById(ResourceIds3.from);
        showAccountsButton = (ImageView)findViewById(ResourceIds3.show_accounts);
        scrollView = (ScrollView) ViewFinder.find(this, ResourceIds3.scroll_view);
        addCcBccButton = (ImageView) ViewFinder.find(this, ResourceIds3.add_cc_bcc);
        toContactsButton = (ImageView) ViewFinder.find(this, ResourceIds3.select_from_contacts_to);
        ccContactsButton = (ImageView) ViewFinder.find(this, ResourceIds3.select_from_contacts_cc);
        bccContactsButton = (ImageView) ViewFinder.find(this, ResourceIds3.select_from_contacts_bcc);
        removeCcBccButton = (ImageView) ViewFinder.find(this, ResourceIds3.remove_cc_bcc);
        ccBccView = (CcBccView) ViewFinder.find(this, ResourceIds3.cc_bcc_wrapper);
        subjectField = (EditText) ViewFinder.find(this, ResourceIds3.subject);
        plainBodyField = (EditText) ViewFinder.find(this, ResourceIds3.body_text);
        bodyEditor = (MaaS360SSORichEditText) ViewFinder.find(this, ResourceIds3.rich_body_text);
        richTextActions = (RichTextActions) ViewFinder.find(this, ResourceIds3.rich_text_actions);
        attachmentsView = (ViewGroup) ViewFinder.find(this, ResourceIds3.attachments);
        attachmentDivider = ViewFinder.find(this, ResourceIds3.message_view_attachment_divider);
        attachmentContainer = ViewFinder.find(this, ResourceIds3.attachment_container);
        attachmentsCollapsed = ViewFinder.find(this, ResourceIds3.attachments_collapsed);
        quotedTextArea = ViewFinder.find(this, ResourceIds3.quoted_text_area);
        includeQuotedCheckBox = (CheckBox)ViewFinder.find(this, ResourceIds3.include_quoted_text);
        respondInlineButton = (Button)ViewFinder.find(this, ResourceIds3.respond_inline_button);
        quotedTextView = (WebView) ViewFinder.find(this, ResourceIds3.quoted_text);
        // Every request made by the quoted message passes through HtmlEscaper.interceptRequest,
        // which may answer it instead of the network.
        quotedTextView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return HtmlEscaper.interceptRequest(view, url);
            }
        });

        markImportantButton = (ImageView)ViewFinder.find(this, ResourceIds3.mark_important);
        markImportantButton.setOnClickListener(this);

        protectDetailsView = (LinearLayout)ViewFinder.find(this, ResourceIds3.protect_details);
        protectDetailsText = (TextView)ViewFinder.find(this, ResourceIds3.protect_details_text);
        attachmentExpandButton =(ImageView) ViewFinder.find(this, ResourceIds3.btn_attachment_expand);

        attachmentsCollapsed.setOnClickListener(this);

        // The same ';' filter goes on all three fields. setFilters replaces any filters the layout
        // had set.
        InputFilter[] addressInputFilters = { addressFilter };
        toField.setFilters(addressInputFilters);
        ccField.setFilters(addressInputFilters);
        bccField.setFilters(addressInputFilters);

        bodyEditor.setRichTextActionsView(richTextActions);
        bodyEditor.setPreviewText(getString(R.string.text_preview));
        if (richTextEnabled)
        {
            plainBodyField.setVisibility(View.GONE);
            bodyEditor.setVisibility(View.VISIBLE);
            bodyEditor.setHint(getString(R.string.body_hint));
        }
        else
        {
            plainBodyField.setVisibility(View.VISIBLE);
            bodyEditor.setVisibility(View.GONE);
        }

        // Quoted text starts hidden; a reply, forward or draft turns it on later through
        // showQuotedText.
        quotedTextArea.setVisibility(View.GONE);
        setIncludeQuoted(false, false);
        includeQuotedCheckBox.setOnClickListener(this);
        respondInlineButton.setOnClickListener(this);
        addCcBccButton.setOnClickListener(this);
        removeCcBccButton.setOnClickListener(this);
        toContactsButton.setOnClickListener(this);
        ccContactsButton.setOnClickListener(this);
        bccContactsButton.setOnClickListener(this);

        toField.setOnFocusChangeListener(this);
        ccField.setOnFocusChangeListener(this);
        bccField.setOnFocusChangeListener(this);

        // EmailAddress checker
        AddressValidator validator = new AddressValidator();
        // setupRecipientAdapters reads CompatChecks to choose chip adapters or plain autocomplete
        // adapters.
        setupRecipientAdapters();

        // Rfc822Tokenizer splits the fields on ',' while respecting quoted names, and the view
        // applies the validator when it validates its text.
        toField.setTokenizer(new Rfc822Tokenizer());
        toField.setValidator(validator);

        ccField.setTokenizer(new Rfc822Tokenizer());
        ccField.setValidator(validator);

        bccField.setTokenizer(new Rfc822Tokenizer());
        bccField.setValidator(validator);

        View addAttachmentView3 = ViewFinder.findOptional(this, ResourceIds3.add_attachment);
        if (addAttachmentView3 != null)
        {
            addAttachmentView3.setOnClickListener(this);
        }

        // Subject focus listener
        subjectField.setOnFocusChangeListener(this);

        if(richTextEnabled) {
            bodyEditor.setOnFocusChangeListener(this);
        } else {
            plainBodyField.setOnFocusChangeListener(this);
            // Only the plain editor gets the tap area below the body that focuses it.
            setFocusOnClick(ResourceIds3.composearea_tap_trap_bottom, ResourceIds3.body_text);
        }
        setFocusOnClick(ResourceIds3.to_label, ResourceIds3.to);
        setFocusOnClick(ResourceIds3.cc_label, ResourceIds3.cc);
        setFocusOnClick(ResourceIds3.bcc_label, ResourceIds3.bcc);

        updateAttachmentCount();
    }

    /**
     * Rebuilds the menu only when the value actually changes.
     */
    public final void setMenuEnabled(boolean enableMenu)
    {
        if (menuEnabled.booleanValue() != enableMenu)
        {
            menuEnabled = enableMenu;
            invalidateOptionsMenu();
        }
    }

    /**
     * Must stay paired with removeTextWatchers: calling it twice without a remove in between
     * registers every watcher twice.
     */
    public final void addTextWatchers()
    {
        toField.addTextChangedListener(textWatcher);
        ccField.addTextChangedListener(textWatcher);
        bccField.addTextChangedListener(textWatcher);
        subjectField.addTextChangedListener(textWatcher);
        if(richTextEnabled) {
            bodyEditor.addContentChangeListener(editorWatcher);
            bodyEditor.setToolbarListener(this);
            bodyEditor.setSelectionListener(this);
            bodyEditor.setImagePickListener(this);
        } else {
            plainBodyField.addTextChangedListener(textWatcher);
        }
    }

    public final void parseMailto(String encodedString)
    {
        int queryIndex = encodedString.indexOf("?");
        try
        {
            if (queryIndex == -1)
            {
                // There are no query parameters - just decode the address from
                // everything after the colon...
                String address = decodeUrl(encodedString.substring(7));
                // Set the decoded string into the toField
                appendStringArray(toField, address.split(","));
            }
            else
            {
                // Decode only the address part in front of the query
                String address = decodeUrl(encodedString.substring(7, queryIndex));
                appendStringArray(toField, address.split(","));
            }
        }
        catch (UnsupportedEncodingException e)
        {
            // Even without the decoded address, the query parameters are still read below.
            FileLogger.logError("Email", e.getMessage() + " while decoding '" + encodedString + "'");
        }

        // extract the other parameters from the url,
        // use a fake authority so that Uri can parse the params
        MailtoQuery query = new MailtoQuery(Uri.parse("foo://" + encodedString));

        List<String> cc = query.getQueryValues("cc");
        appendStringArray(ccField, cc.toArray(new String[cc.size()]));

        List<String> to = query.getQueryValues("to");
        appendStringArray(toField, to.toArray(new String[to.size()]));

        List<String> bcc = query.getQueryValues("bcc");
        appendStringArray(bccField, bcc.toArray(new String[bcc.size()]));

        List<String> subject = query.getQueryValues("subject");
        // Only the first subject and the first body are used; further ones are ignored.
        if (subject.size() > 0)
        {
            subjectField.setText(subject.get(0));
        }

        List<String> body = query.getQueryValues("body");
        if (body.size() > 0)
        {
            // The body replaces whatever setBodyText put there earlier, with the signature added
            // again.
            setBodyText(body.get(0), getSignatureOrEmpty(account));
        }
    }

    /**
     * Each field gets a chip adapter when chips are enabled and the view supports them, else a
     * plain autocomplete adapter. The adapters are kept so callSuperOnDestroy can release the
     * cursor-based ones.
     */
    public final void setupRecipientAdapters()
    {
        boolean useChips = CompatChecks.isEnabled();
        if (useChips && toField instanceof RecipientEditTextView)
        {
            final ChipRecipientAdapter chipRecipientAdapter =
                new ChipRecipientAdapter(this, (RecipientEditTextView)toField);
            toAdapter = chipRecipientAdapter;
            toField.setAdapter(chipRecipientAdapter);
        }
        else
        {
            final EmailAutocompleteAdapter contactRecipientAdapter =
                new EmailAutocompleteAdapter(this);
            toAdapter = contactRecipientAdapter;
            toField.setAdapter(contactRecipientAdapter);
        }
        if (useChips && ccField instanceof RecipientEditTextView)
        {
            final ChipRecipientAdapter chipRecipientAdapter =
                new ChipRecipientAdapter(this, (RecipientEditTextView)ccField);
            ccAdapter = chipRecipientAdapter;
            ccField.setAdapter(chipRecipientAdapter);
        }
        else
        {
            final EmailAutocompleteAdapter contactRecipientAdapter =
                new EmailAutocompleteAdapter(this);
            ccAdapter = contactRecipientAdapter;
            ccField.setAdapter(contactRecipientAdapter);
        }
        if (useChips && bccField instanceof RecipientEditTextView)
        {
            final ChipRecipientAdapter chipRecipientAdapter =
                new ChipRecipientAdapter(this, (RecipientEditTextView)bccField);
            bccAdapter = chipRecipientAdapter;
            bccField.setAdapter(chipRecipientAdapter);
        }
        else
        {
            final EmailAutocompleteAdapter contactRecipientAdapter =
                new EmailAutocompleteAdapter(this);
            bccAdapter = contactRecipientAdapter;
            bccField.setAdapter(contactRecipientAdapter);
        }
    }

    /**
     * Assigns the attachment a new random Content-ID and inserts it into the rich body.
     */
    public void assignContentId(CalendarAttachment attachment)
    {
        String contentId = IdGenerator.randomId(20);
        attachment.contentId = contentId;
        String attachmentKey = attachment.contentUri;
        // Keyed by content URI, because the editor shows the image by URI until fillDraftMessage
        // swaps the URI for this id.
        contentIdMap.put(attachmentKey, contentId);
        bodyEditor.insertImage(attachmentKey, "");
    }

    /**
     * Fills the recipient fields from a draft message.
     *
     * @param message
     *            the draft message.
     * @param accountToUse
     *            the account the draft belongs to.
     * @param includeQuoted
     *            whether the To and CC addresses of the message are added as well.
     */
    public void loadDraft(EmailMessage2 message, EmailAccount accountToUse,
        boolean includeQuoted)
    {
        // Once a draft has been applied, initialized is true and the recipients stay as the user
        // left them; only Bcc-self and the icons run.
        if (!initialized)
        {
            clearAllRecipient();
            ContactPair[] toArray = ContactPair.parseList(message.replyToList);
            if (toArray.length == 0) {
                toArray = ContactPair.parseList(message.fromList);
            }

            /**
             * Checks if the account's own address is among these addresses.
             */
            String accountEmailAdd = accountToUse.emailAddress;
            boolean isAccountDraft = false;
            for (ContactPair entry : toArray)
            {
                // accountToUse.emailAddress must be non-null, since equalsIgnoreCase is called on it.
                if (accountEmailAdd.equalsIgnoreCase(entry.getAddress()))
                {
                    isAccountDraft = true;
                    break;
                }
            }

            /**
             * If the originator is the same as the account, copy the original To: addresses as
             * they are
             */
            if (isAccountDraft)
            {
                // A message sent by this account is answered to its original To list rather than
                // to the account itself.
                appendRecipientsFromString(toField, message.toList);
            }
            else
            {
                appendRecipientArray(toField, toArray);
            }

            // includeQuoted, which is reply-all, also takes the other To and Cc addresses. The
            // sender addresses seed the seen list, so they are not repeated.
            if (includeQuoted)
            {
                ArrayList<ContactPair> recipients = new ArrayList<ContactPair>();
                for (ContactPair pair : toArray) {
                    recipients.add(pair);
                }
                /**
                 * Keeps the set of To/CC addresses unique, leaving out the account itself.
                 */
                if (!isAccountDraft)
                {
                    addUniqueRecipients(message.toList, accountEmailAdd, toField,
                        recipients);
                }

                addUniqueRecipients(message.ccList, accountEmailAdd, ccField, recipients);
            }
        }

        addSelfToBcc();
        updateRecipientIcons();
    }

    public final void addSelfToBcc()
    {
        // Needs account to be set. Every fill path calls this, and the contains check over the
        // parsed Bcc list keeps repeated calls from adding the own address more than once.
        if (account.isAddSelfToBcc())
        {
            // Automatically add ourselves to BCC
            // Don't BCC ourselves twice.
            ArrayList<ContactPair> bccRecipients = new ArrayList<ContactPair>(Arrays.asList(getAddresses(bccField)));
            ContactPair self = new ContactPair(account.getEmailAddress());
            if (!bccRecipients.contains(self))
            {
                appendRecipientsFromString(bccField, self.toString());
            }
        }
    }

    /**
     * Check if an entered email is valid for any of the entered email fields
     *
     * @return true if all email addresses are in valid format, false otherwise
     */
    public boolean validateAddresses()
    {
        boolean valid = true;
        boolean useChips = CompatChecks.isEnabled();
        TextView[] emailTextViews = new TextView[] { toField, ccField, bccField };
        // Check if any recipient email ID is invalid
        for (TextView textView : emailTextViews)
        {
            String rText = textView.getText().toString().trim();
            // The whole trimmed field text is checked at once, and the loop stops at the first bad
            // field, so only that field gets an error.
            if (!ContactPair.isValidAddress(rText))
            {
                valid = false;
                if (!useChips || !(textView instanceof RecipientEditTextView)) {
                    textView.setError(getString(R.string.message_compose_error_invalid_email));
                }
                break;
            }
        }

        return valid;
    }


    /**
     * Judges the draft by its subject line and body text only.
     * @return true if the draft is empty.
     */
    public final boolean isDraftEmpty() {
        boolean isFlagged = (draft.flags & 0x800000) != 0;

        // For a forward, or a draft flagged 0x800000, with quoted text included, the quote is
        // content enough, so only a missing subject counts.
        if ((isForward() || isFlagged) &&
                    isIncludeQuotedChecked()) {
            // only the subject counts here
            return subjectField.length() == 0;
        }
        // Otherwise, a missing subject or a body holding nothing but the signature counts as
        // empty.
        return subjectField.length() == 0 || isBodyEmpty();
    }

    /**
     * Called by the rich editor with the caret's y offset inside the editor. The caret, padded by
     * 30 px above and by 30 px plus a density-scaled buffer below, is scrolled into view. Example:
     * ydpi 320 gives factor 2 and an 80 px buffer; a caret at 500 in an editor whose top is at 200
     * lands at 700, giving the band 670 to 810.
     */
    @Override
    public void scrollToCursor(int yPosition)
    {
        // 0 means no position was reported, so nothing scrolls.
        if (scrollView != null && yPosition != 0)
        {
            float factor = getResources().getDisplayMetrics().ydpi / 160.0f;
            int lowerBufferHeight = Math.round(factor * 40);
            int spaceAroundCursor = 30;
            Rect webViewRect = new Rect();
            bodyEditor.getHitRect(webViewRect);
            yPosition = yPosition + webViewRect.top;
            int visibleRectTop = yPosition - spaceAroundCursor;
            int visibleRectBottom = yPosition + spaceAroundCursor + lowerBufferHeight;
            // The bottom test allows one buffer of slack. With scrollY 0 and height 600, a bottom
            // of 810 is past 680, so the view scrolls by 810 - 600 = 210; a band whose top is
            // above scrollY scrolls up by the difference instead.
            if (visibleRectTop < scrollView.getScrollY()
                || visibleRectBottom > (scrollView.getScrollY() + scrollView.getHeight())
                    + lowerBufferHeight)
            {
                final int delta;
                if (visibleRectTop < scrollView.getScrollY())
                {
                    delta = visibleRectTop - scrollView.getScrollY();
                }
                else if (visibleRectBottom > scrollView.getScrollY() + scrollView.getHeight())
                {
                    delta =
                        visibleRectBottom - (scrollView.getScrollY() + scrollView.getHeight());
                }
                else
                {
                    delta = 0;
                }
                // Posted to the view's message queue, so the smooth scroll starts after the
                // current work on the main thread.
                scrollView.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        MessageCompose.this.scrollView.smoothScrollBy(0, delta);
                    }
                });

            }
        }
    }

    /**
     * Copies the source message into the body for an inline response, after the user's text. The
     * quote is the header plus the original: its HTML if it has any, else its plain text.
     */
    public final void insertQuotedText()
    {
        // Both guards return quietly. plainBodyField comes from the layout and is checked here
        // even in rich mode.
        if (originalMessage == null || plainBodyField == null)
        {
            return;
        }
        String content = "";
        boolean oldMessageIsHtml = false;
        if (!TextUtils.isEmpty(originalMessage.html))
        {
            content = originalMessage.html;
            oldMessageIsHtml = true;
        }
        else if (!TextUtils.isEmpty(originalMessage.text))
        {
            content = originalMessage.text;
            oldMessageIsHtml = false;
        }
        if (richTextEnabled)
        {
            if (bodyEditor == null) {
                return;
            }
            if (oldMessageIsHtml)
            {
                // For source HTML, its own line breaks are removed first, since HTML ignores them,
                // and only then are the header's line breaks turned into '<br>'. The header keeps
                // its lines and the body's layout is unchanged.
                content = ADDRESS_PATTERN.matcher(content).replaceAll("");
                String header =
                    TextUtils.htmlEncode(buildForwardHeader(this, originalMessage)) + "<br>";
                content = ADDRESS_PATTERN.matcher(header + content).replaceAll("<br>");
            }
            else
            {
                // For a plain source, the header is HTML-encoded, the text follows it, and the
                // whole is wrapped by wrapQuotedHtml.
                content =
                    TextUtils.htmlEncode(buildForwardHeader(this, originalMessage)) + "<br>"
                        + content;
                content = HtmlEscaper.wrapQuotedHtml(content);
            }
            // The source's inline images are pointed at through contentIdMap.
            if (originalAttachments != null)
            {
                for (CalendarAttachment oldAttachment : originalAttachments)
                {
                    content = HtmlEscaper.embedInlineImage(content, oldAttachment, contentIdMap);
                }
            }
            String quotedText = "<div dir=\"ltr\">" + content + "</div>";
            // nextContent is built only to test for quoted text. The editor stays editable only
            // when quoted text is found and policy allows writing to the source's sender.
            String nextContent = bodyEditor.getHtml() + "<div dir=\"ltr\"><br></div>"
                    + "<div dir=\"ltr\"><br></div>" + "<div dir=\"ltr\"><br></div>" + quotedText;
            boolean quoteExists = PolicyHelper.hasQuotedText(nextContent);
            bodyEditor.setHtml(bodyEditor.getHtml() + "<div dir=\"ltr\"><br></div>"
                    + "<div dir=\"ltr\"><br></div>" + "<div dir=\"ltr\"><br></div>" + quotedText, quoteExists && isSendable(originalMessage, false));
        }
        else
        {
            if (plainBodyField == null) {
                return;
            }
            if (oldMessageIsHtml)
            {
                // Html.fromHtml strips the markup. Then the first HTML comment is removed, matched
                // greedily on one line from the first '<!--' to the last '-->', along with every
                // U+FFFC object-replacement character.
                content = Html.fromHtml(content).toString();
            }
            content = content.replaceFirst("\\<\\!\\-\\-.*\\-\\-\\>", "").replaceAll("\\ufffc", "");
            String quoteHeader = buildForwardHeader(this, originalMessage);
            quoteHeader = "\n\n\n" + quoteHeader + "\n";
            // The caret goes back to where it was, so the user keeps typing above the quote.
            int start = plainBodyField.getSelectionStart();
            plainBodyField.append(quoteHeader + content);
            plainBodyField.setSelection(start);
        }
    }

    /**
     * useToAddresses picks the message's To list, and otherwise its From list, as the recipients
     * PolicyHelper filters and checks.
     */
    public final boolean isSendable(EmailMessage2 origMessage, boolean useToAddresses)
    {
        PimAppPolicy policy = AgentRegistry.getPolicy();
        ContactPair[] recipients = useToAddresses
            ? ContactPair.parseList(origMessage.toList)
            : ContactPair.parseList(origMessage.fromList);
        return PolicyHelper.checkSendable(policy, PolicyHelper.getSendPolicy(origMessage, policy),
            PolicyHelper.filterRecipients(recipients, policy),
            PolicyHelper.getPolicyBlocks(policy, origMessage));
    }

    /**
     * False for OMA-protected files and for any MIME type outside MimeTypes.IMAGE_TYPES, including
     * a type that could not be resolved (null).
     */
    public final boolean isAllowedImage(Uri uri, boolean isOmaProtected)
    {
        String mimeType = FileIcons.getMimeType(AttachmentUtils.resolveMimeType(this, uri));
        return !isOmaProtected && mimeType != null && MimeTypes.IMAGE_TYPES.contains(mimeType);
    }

    /**
     * Checks whether all the necessary fields in the compose activity have been filled up.
     * @return if there is nothing in the entire compose UI - and no attachments
     */
    public final boolean isComposeEmpty()
    {
        return toField.length() == 0 && ccField.length() == 0
            && bccField.length() == 0 && subjectField.length() == 0
            && isBodyEmpty() && attachments.isEmpty();
    }

    /**
     * A body that holds only what setBodyText put in with no text — two breaks plus the signature
     * — counts as empty. Example, plain mode with signature 'Ann': '\n\nAnn' is empty, and
     * '\n\nAnn ' is not.
     */
    public final boolean isBodyEmpty()
    {
        if (richTextEnabled)
        {
            return (TextUtils.isEmpty(bodyEditor.getHtml()) || bodyEditor.getHtml().equals("<br><br>" + getSignatureOrEmpty(account)));
        }
        else
        {
            return (plainBodyField.length() == 0 || plainBodyField.getText().toString()
                .equals("\n\n" + getSignatureOrEmpty(account)));
        }
    }

    public final void showCcBcc()
    {
        ccBccView.setVisibilities(true, true, true);
        if(addCcBccButton != null) {
            addCcBccButton.setVisibility(View.GONE);
        }
        if(removeCcBccButton != null) {
            removeCcBccButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Yes sends without repeating sendMessage's checks, which already ran, and closes the screen
     * on success; No only dismisses. Used for the external-domain warning and the empty-draft
     * warning.
     */
    public final void showConfirmDialog(String title, String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Add the buttons
        builder.setMessage(message).setTitle(title);
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
                if (MessageCompose.this.sendOrSaveMessage(true)) {
                  MessageCompose.this.updateSendState(false);
                  MessageCompose.this.finish();
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public final boolean isForward() {
        return "com.zalrenex.maas360.email.intent.action.FORWARD".equals(action);
    }


    /**
     * Set while a requested full download of the source runs. checkSourceDownloadState clears it,
     * and the source observer reloads only while it is set.
     */
    public boolean sourceFetchInProgress;
    /**
     * Keeps the download prompt for the source to one showing; saved across recreation.
     */
    public boolean sourceFetchDialogShown;
    /**
     * Set while a requested full download of the draft runs. The draft observer reloads only while
     * it is set, and checkDraftDownloadState clears it when the draft is complete.
     */
    public boolean draftFetchInProgress;
    public boolean draftFetchDialogShown;
    public ImageView quotedTextIcon;
    public LinearLayout messageInfoContainer;
    public TextView statusText;
    /**
     * True while there are unsaved edits; see updateSendState.
     */
    public boolean isSaved;
    public boolean bodyLoaded;
    public boolean quotedTextLoaded;
    /**
     * Display names of shared files refused by policy, shown by showAttachmentFailedDialog and
     * saved while that dialog is visible.
     */
    public ArrayList<String> policyBlockedAttachments;
    /**
     * When set, every attachment must be of an allowed MIME type, even an unchanged original (see
     * areAttachmentsAllowed).
     */
    public boolean restrictAllAttachments;
    public boolean isAsync = false;
    public boolean angularComponent = false;

    /**
     * With both fields empty, the add and remove buttons follow whether the Cc row is shown. Any
     * address in Cc or Bcc forces the rows open.
     */
    public final void updateRecipientIcons() {
        if (ccField.length() <= 0 && bccField.length() <= 0) {
            addCcBccButton.setVisibility(ccBccView.isCcShown() ? View.GONE : View.VISIBLE);
            removeCcBccButton.setVisibility(!ccBccView.isCcShown() ? View.GONE : View.VISIBLE);
        } else {
            showCcBcc();
        }
    }

    /**
     * Can only turn encryption on, never off. When policy requires encryption for the current
     * recipients, smimeEncrypt becomes true and the marks refresh. Returns whether that happened.
     */
    public final boolean checkSmimeEncryption() {
        SMIMESettingsInfo info = smimeSettings;
        if (info != null && info.mPolicyEnabled && info.isEncryptionRequired(getRecipientAddresses())) {
            smimeEncrypt = true;
            refreshSmimeState();
            return true;
        }
        return false;
    }

    /**
     * The from_SDK extra hides the Up button in callSuperOnCreate.
     */
    public final boolean isFromSdk() {
        Intent intent = getIntent();
        return intent != null && intent.getBooleanExtra("from_SDK", false);
    }

    /**
     * The dialog is not cancelable, so only OK clears the list. Both the visible flag and the list
     * are saved across recreation, and callSuperOnCreate shows the dialog again if it was up.
     */
    public final void showAttachmentFailedDialog() {
        ArrayList<String> blockedAttachments = this.policyBlockedAttachments;
        if (blockedAttachments != null && !blockedAttachments.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View dialogView = getLayoutInflater().inflate(R.layout.add_attachment_failed_dialog, null);
            builder.setView(dialogView);
            builder.setTitle(R.string.error_adding_attachment);
            ListView listView = (ListView) dialogView.findViewById(ResourceIds3.listView);
            listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                    policyBlockedAttachments.toArray(new String[policyBlockedAttachments.size()])));
            builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    MessageCompose.this.policyBlockedDialogVisible = false;
                    MessageCompose.this.policyBlockedAttachments.clear();
                    MessageCompose.this.policyBlockedAttachments = null;
                }
            });
            Dialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    // Prevents a second dialog from being shown at the same time
                    MessageCompose.this.policyBlockedDialogVisible = true;
                }
            });
            dialog.show();
        }
    }

    /**
     * Handles the download state of the draft being edited.
     *
     * @return true if the compose flow has to wait for the draft or its attachments
     */
    public final boolean checkDraftDownloadState() {
        CalendarAttachment[] draftAttachments =
                CalendarAttachment.restoreAttachmentsWithMessageId(getApplicationContext(), draft.id);
        boolean hasPendingAttachments = false;
        // An attachment counts as pending unless it is in uiState 3, the state addAttachment gives
        // imported files, or carries flag 0x400.
        for (CalendarAttachment attachment : draftAttachments) {
            if (attachment.uiState != 3 && (attachment.flags & 0x400) == 0) {
                hasPendingAttachments = true;
                break;
            }
        }
        // After the user asked for the download, a draft whose fullDownloadState is 0 is checked.
        // If it is complete, the progress dialog closes and loading continues; if parts are still
        // missing, the screen shows a toast and closes. Any other state keeps waiting.
        if (draftFetchInProgress) {
            EmailMessage2 currentDraft = draft;
            if (currentDraft.fullDownloadState == 0) {
                if (!currentDraft.isPartiallyLoaded() && !hasPendingAttachments) {
                    draftFetchInProgress = false;
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag("ProgressDialog");
                    if (fragment != null && fragment instanceof DialogFragment) {
                        ((DialogFragment) fragment).dismiss();
                    }
                    return false;
                }
                Toast.makeText(this, R.string.message_view_downloading_failed, Toast.LENGTH_SHORT).show();
                updateSendState(false);
                finish();
            }
            return true;
        }
        // Before any fetch, accounts that require a prompt get the download question once, and
        // ComposeDialogFragment handles the answer. Other accounts load whatever is there.
        if (account.requiresDownloadPrompt() && (draft.isPartiallyLoaded() || hasPendingAttachments)) {
            if (!draftFetchDialogShown) {
                hideKeyboardDelayed();
                try {
                    ComposeDialogFragment.newInstance(ComposeDialogFragment.DialogType.TYPE_PROMPT, true)
                            .show(getSupportFragmentManager(), "PromptDialog");
                    draftFetchDialogShown = true;
                } catch (Exception ignored) {
                    // the prompt is simply not shown
                }
            }
            return true;
        }
        return false;
    }

    public final boolean isFromWidget() {
        Intent intent = getIntent();
        return intent != null && intent.getBooleanExtra("from_widget", false);
    }

    /**
     * Hides the keyboard, then opens the template dialog. Templates can be chosen only for a new
     * message; replies and forwards show the dialog with selection turned off.
     */
    public final void showProtectDialog() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            View view = toField;
            if (view != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        RightsManagementInfo info = RightsManagementInfo.fromJson(account.rightsManagementInfo);
        boolean templatesSelectable = !"com.zalrenex.maas360.email.intent.action.FORWARD".equals(action)
                && !"com.zalrenex.maas360.email.intent.action.REPLY".equals(action)
                && !"com.zalrenex.maas360.email.intent.action.REPLY_ALL".equals(action);
        ProtectDialogFragment.show(getSupportFragmentManager(), protectTemplate,
                info != null ? info.mDefaultTemplateId : "00000000-0000-0000-0000-000000000000",
                info != null ? info.mTemplates : null,
                templatesSelectable);
    }

    /**
     * Result of the certificate search started in sendOrSaveMessage. Choosing to send unencrypted
     * turns encryption off and proceeds. The signing check runs again, and on proceed the send is
     * queued under the same request id and the screen closes.
     */
    @Override
    public void onDialogResult(boolean proceed, boolean sendUnencrypted) {
        if (!proceed && sendUnencrypted) {
            smimeEncrypt = false;
            proceed = true;
        }
        refreshSmimeState();
        if (!checkSigningCertificate()) {
            return;
        }
        if (proceed) {
            new SaveDraftTask(accountId, true).execute(new Void[0]);
            updateSendState(false);
            finish();
        }
    }

    /**
     * Blocks a signed send with an alert when no signing certificate is stored for the account;
     * unsigned sends always pass.
     */
    public final boolean checkSigningCertificate() {
        if (smimeSign && !isSigningCertificateValid()) {
            new AlertDialog.Builder(this).setMessage(R.string.smime_signing_cert_invalid)
                    .setPositiveButton(R.string.ok, null).create().show();
            return false;
        }
        return true;
    }

    /**
     * Only intents built by openInAppCompose or createComposeIntent in this process carry the
     * matching token.
     */
    public final boolean isFromWithinApp() {
        Intent intent = getIntent();
        return intent != null && FROM_WITHIN_APP_TOKEN.equals(intent.getStringExtra("from_within_app"));
    }

    public final void showFromChooser() {
        EmailAccount currentAccount = account;
        if (currentAccount == null) {
            return;
        }
        FromChooserDialogFragment.newInstance(null, currentAccount).show(getSupportFragmentManager(), null);
    }

    /**
     * Hides the keyboard before the window goes. The result is RESULT_OK only after a send through
     * sendUnchecked.
     */
    @Override
    public void finish() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            View view = toField;
            if (view != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        if (hasChanges) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        super.finish();
    }

    /**
     * Same logic as checkDraftDownloadState, but for the source message. A failed download only
     * shows a toast and the screen stays open, and the prompt is not shown while a draft download
     * runs.
     */
    public final void checkSourceDownloadState() {
        if (sourceFetchInProgress) {
            EmailMessage2 source = this.originalMessage;
            if (source.fullDownloadState == 0) {
                if (source.isPartiallyLoaded()) {
                    Toast.makeText(this, R.string.message_view_downloading_failed, Toast.LENGTH_SHORT).show();
                }
                sourceFetchInProgress = false;
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("ProgressDialog");
                if (fragment != null && fragment instanceof DialogFragment) {
                    ((DialogFragment) fragment).dismiss();
                }
            }
        } else if (!draftFetchInProgress && this.originalMessage.isPartiallyLoaded() && !sourceFetchDialogShown) {
            // Delayed so the keyboard hides after the prompt is shown; a failure to show the
            // prompt leaves the flag unset so it can be tried again.
            hideKeyboardDelayed();
            try {
                ComposeDialogFragment.newInstance(ComposeDialogFragment.DialogType.TYPE_PROMPT, false)
                        .show(getSupportFragmentManager(), "PromptDialog");
                sourceFetchDialogShown = true;
            } catch (Exception ignored) {
                // the prompt is simply not shown
            }
        }
    }

    /**
     * A null package, when ShareCompat finds no caller, is never allowed; without SDK activation
     * nothing is.
     */
    public final boolean isFileImportAllowedFromApp(String packageName) {
        if (packageName == null) {
            return false;
        }
        try {
            return AgentAppInfo.getAgentInfo().getFileImportAllowedApps().contains(packageName);
        } catch (AuthException2 e) {
            FileLogger.logWarning(LOG_TAG, e, "SDK Not activated");
            return false;
        }
    }

    public final void showSmimeDialog() {
        SmimeSettingsDialogFragment.newInstance(smimeSettings, smimeEncrypt, smimeSign).show(getSupportFragmentManager(), "smimeDialog");
    }

    /**
     * Clipboard services come from the application context; every other service comes from this
     * activity.
     */
    @Override
    public Object getSystemService(String name) {
        if (!name.equals("clipboard") && !name.equals("clipboardEx")) {
            return super.getSystemService(name);
        }
        return AppContext.getInstance().getSystemService(name);
    }

    public final void clearAllRecipient() {
        toField.setText("");
        ccField.setText("");
        bccField.setText("");
    }

    public final boolean isReplyAction() {
        return "com.zalrenex.maas360.email.intent.action.REPLY".equals(action)
                || "com.zalrenex.maas360.email.intent.action.REPLY_ALL".equals(action);
    }

    public void clearAttachmentsToResize() {
        ArrayList<CalendarAttachment> pending = attachments2;
        if (pending != null) {
            pending.clear();
        }
    }

    /**
     * Checks that every attachment is either an unchanged one of the given list or of an allowed mime type.
     *
     * @param allowedMimeTypes comma separated mime types, may be null
     */
    public boolean areAttachmentsAllowed(ArrayList<CalendarAttachment> attachmentList,
            ArrayList<CalendarAttachment> originalAttachments, String allowedMimeTypes) {
        // An empty list is always allowed, so a message without attachments passes.
        if (attachmentList.isEmpty()) {
            return true;
        }
        boolean allowed = true;
        // The types compare exactly as written after splitting on ',': 'image/png,application/pdf'
        // allows those two types only.
        List<String> allowedTypes = Arrays.asList((allowedMimeTypes == null ? "" : allowedMimeTypes).split(","));
        for (CalendarAttachment attachment : attachmentList) {
            boolean noContentId = TextUtils.isEmpty(attachment.contentId);
            // An attachment passes if its type is allowed. Otherwise it must be an unchanged
            // original with a content id, with neither the all-attachments restriction nor the
            // domain-list restriction in force. Example: a new PDF with 'application/pdf' allowed
            // passes, while a new ZIP fails.
            if ((!originalAttachments.contains(attachment) || noContentId || restrictAllAttachments || isRestrictedByPolicy())
                    && !allowedTypes.contains(attachment.mimeType)) {
                allowed = false;
                break;
            }
        }
        return allowed;
    }

    /**
     * Set up action bar state. Call when creating UI or changing reply/forward state.
     */
    public final void setupActionBar() {
        // The adapter and listener are installed once; later calls only reselect the current
        // action. allowedActions must be set before the first call, since the adapter is backed by
        // it.
        ActionBar actionBar = getSupportActionBar();
        if (actionAdapter == null) {
            actionAdapter = new ActionSpinnerAdapter(this);
            actionAdapter.setDropDownViewResource(R.layout.dropdown_list_item);
            actionBar.setListNavigationCallbacks(actionAdapter, attachmentSpinnerListener);
        }

        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setSelectedNavigationItem(actionAdapter.positionOf(action));

        actionBar.setDisplayHomeAsUpEnabled(false);

    }

    /**
     * Attaches shared streams for send-style intents. Before Android 11, reading them needs the
     * storage permission; without it, the permission screen starts and the intent is handled again
     * once granted. Files refused by policy are collected by name, and large images queued for
     * resizing end in the resize dialog.
     */
    public final void handleIncomingIntent(Intent intent) {
        // A fresh list on each run, so the rerun after a permission grant does not list files
        // twice.
        policyBlockedAttachments = new ArrayList<>();
        if ((Intent.ACTION_SEND.equals(action) || "com.zalrenex.maas360.email.intent.action.SENDTO".equals(action))
                && (intent.hasExtra(Intent.EXTRA_STREAM) || intent.hasExtra("extra_stream_from_within_app"))) {
            Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri != null) {
                if (!SdkVersionCheck.isAtLeastAndroid11()
                        && !PermissionStore.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    requestStoragePermission();
                } else if (!isAttachmentAllowed(uri, intent)) {
                    policyBlockedAttachments.add(CollectionUtils.getDisplayName(this, uri));
                }
            }

            Uri withinAppUri = (Uri) intent.getParcelableExtra("extra_stream_from_within_app");
            // The in-app stream is used only when the intent also carries the app's own
            // from_within_app token.
            if (withinAppUri != null && isFromWithinApp()) {
                handleShareUri(withinAppUri);
            }
        }

        if ((Intent.ACTION_SEND_MULTIPLE.equals(action)
                || "com.zalrenex.maas360.email.intent.action.SENDMULTIPLETO".equals(action))
                && intent.hasExtra(Intent.EXTRA_STREAM)) {
            ArrayList<Parcelable> list = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (list != null) {
                for (Parcelable parcel : list) {
                    Uri uri = (Uri) parcel;
                    if (uri != null) {
                        if (!SdkVersionCheck.isAtLeastAndroid11()
                                && !PermissionStore.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            requestStoragePermission();
                            // One permission request covers the whole batch; the remaining streams
                            // wait for the rerun.
                            break;
                        }
                        if (!isAttachmentAllowed(uri, intent)) {
                            policyBlockedAttachments.add(CollectionUtils.getDisplayName(this, uri));
                        }
                    }
                }
            }
        }

        ArrayList<CalendarAttachment> pending = attachments2;
        if (pending != null && !pending.isEmpty()) {
            ResizeAttachmentDialogFragment.showDialog(getSupportFragmentManager(), attachments2, false,
                    AttachmentUtils.getMaxAttachmentCount(getApplicationContext()));
        }
    }

    /**
     * Counts the rows actually shown, so inline images, which have no row, are not counted. With
     * no rows the whole attachment area hides.
     */
    public final void updateAttachmentCount() {
        int childCount = attachmentsView.getChildCount();
        attachmentContainer.setVisibility(childCount == 0 ? View.GONE : View.VISIBLE);
        ((TextView) ViewFinder.find(attachmentContainer, ResourceIds3.attachment_count_text))
                .setText(getResources()
                .getQuantityString(PluralIds2.message_view_attachments_header, childCount, Integer.valueOf(childCount)));
    }

    public final String decodeUrl(String value) throws UnsupportedEncodingException {
        return URLDecoder.decode(value, "UTF-8");
    }

    /**
     * Creates an attachment for the given uri. Large images are queued for resizing instead and
     * null is returned for them.
     */
    public final CalendarAttachment addAttachment(Uri uri, int resizeThreshold) {
        // Without a display name the file cannot be listed, so it is refused.
        String fileName = CollectionUtils.getDisplayName(this, uri);
        if (TextUtils.isEmpty(fileName)) {
            FileLogger.logError(LOG_TAG, "Can't add attachment as unable to determine attachment file name");
            CollectionUtils.showToast(this, R.string.error_adding_attachment);
            return null;
        }
        long size = CollectionUtils.getSize(this, uri);
        // A negative size means unknown; for file: URIs the file's length is used instead. A size
        // of 0 or less after that refuses the file, while a provider-reported size of 0 is
        // accepted.
        if (size < 0L) {
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                String path = uri.getPath();
                if (path != null) {
                    size = new File(path).length();
                }
            }
            if (size <= 0L) {
                FileLogger.logError(LOG_TAG, "Can't add attachment as unable to determine attachment size");
                CollectionUtils.showToast(this, R.string.error_adding_attachment);
                return null;
            }
        }
        // At debug level the name and URI are logged; otherwise only the extension is.
        if (FileLogger.isDebugLevel()) {
            FileLogger.logInfo(LOG_TAG, "Importing attachment: resizeThreshold=" + resizeThreshold + " size=" + size
                    + " name=" + fileName + " uri=" + uri);
        } else {
            FileLogger.logInfo(LOG_TAG, "Importing attachment: resizeThreshold=" + resizeThreshold + " size=" + size
                    + " extension=" + AttachmentUtils.getExtension(fileName));
        }
        ContentResolver contentResolver = getContentResolver();
        ParcelFileDescriptor fileDescriptor;
        AssetFileDescriptor assetFileDescriptor;
        // Tries a plain file descriptor first. Providers that only offer an asset descriptor are
        // tried next, and its declared length replaces the size.
        try {
            fileDescriptor = contentResolver.openFileDescriptor(uri, "r");
            assetFileDescriptor = null;
        } catch (FileNotFoundException e) {
            assetFileDescriptor = null;
            try {
                assetFileDescriptor = contentResolver.openAssetFileDescriptor(uri, "r");
                size = assetFileDescriptor.getDeclaredLength();
            } catch (FileNotFoundException assetException) {
                FileLogger.logError(LOG_TAG, assetException, "Exception attempting to open asset attachment");
            }
            if (assetFileDescriptor == null) {
                FileLogger.logError(LOG_TAG, e, "Exception attempting to open attachment");
                CollectionUtils.showToast(this, R.string.error_adding_attachment);
                return null;
            }
            fileDescriptor = null;
        } catch (SecurityException e) {
            FileLogger.logError(LOG_TAG, e, "Security Exception attempting to open attachment");
            CollectionUtils.showToast(this, R.string.error_adding_attachment);
            return null;
        }
        CalendarAttachment attachment = new CalendarAttachment();
        attachment.fileName = fileName;
        attachment.cachedFile = uri.toString();
        attachment.size = size;
        attachment.mimeType = AttachmentUtils.resolveMimeType(this, uri);
        attachment.uiState = 3;
        // The threshold is in kilobytes: with 1024, an image over 1,048,576 bytes with an image
        // extension is queued for resizing, its descriptors are closed, and null is returned.
        if (attachment.size > resizeThreshold * 1024
                && AttachmentUtils.IMAGE_EXTENSIONS.contains(AttachmentUtils.getExtension(attachment.fileName))) {
            if (attachments2 == null) {
                attachments2 = new ArrayList<>();
            }
            attachments2.add(attachment);
            closeDescriptors(fileDescriptor, assetFileDescriptor);
            return null;
        }
        // Copies the content into the app's storage. When that gives a path, the attachment's
        // content URI points at it through a filePath query parameter, the form
        // createAttachmentFromFileUri reads.
        String importedPath = AttachmentUtils.cacheAttachment(this, attachment, fileDescriptor, assetFileDescriptor, 2,
                resizeThreshold);
        if (!TextUtils.isEmpty(importedPath)) {
            Uri.Builder builder = CalendarAttachment.CONTENT_URI.buildUpon();
            builder.appendQueryParameter("filePath", importedPath);
            attachment.setContentUri(builder.build().toString());
        }
        return attachment;
    }

    /**
     * Close failures are only logged, so a descriptor that fails to close does not stop the
     * caller.
     */
    private static void closeDescriptors(ParcelFileDescriptor fileDescriptor, AssetFileDescriptor assetFileDescriptor) {
        try {
            if (fileDescriptor != null) {
                fileDescriptor.close();
            }
            if (assetFileDescriptor != null) {
                assetFileDescriptor.close();
            }
        } catch (IOException e) {
            FileLogger.logError(LOG_TAG, e);
        }
    }

    /**
     * Rebuilds every row from attachments. The remove button keeps its row as its tag and the row
     * keeps the attachment, which onRemoveAttachmentClicked follows back.
     */
    public final void refreshAttachmentViews() {
        attachmentsView.removeAllViews();
        for (CalendarAttachment attachment : attachments) {
            // inline attachments are not listed
            if (!TextUtils.isEmpty(attachment.contentId)) {
                continue;
            }
            int flags = attachment.flags;
            // Rows with flag 0x400 or 0x800 cannot be removed; their button stays in place but
            // invisible.
            boolean removable = (flags & 0x400) == 0 && (flags & 0x800) == 0;
            View attachmentView = getLayoutInflater().inflate(R.layout.attachment, attachmentsView, false);
            TextView nameView = (TextView) ViewFinder.find(attachmentView, ResourceIds3.attachment_name);
            ImageView removeButton = (ImageView) ViewFinder.find(attachmentView, ResourceIds3.remove_attachment);
            TextView sizeView = (TextView) ViewFinder.find(attachmentView, ResourceIds3.attachment_size);
            ImageView thumbnailView = (ImageView) ViewFinder.find(attachmentView, ResourceIds3.attachment_thumbnail);
            nameView.setText(attachment.fileName);
            long attachmentSize = attachment.size;
            if (attachmentSize > 0L) {
                sizeView.setText(ViewFinder.formatSize(this, attachmentSize));
            } else {
                sizeView.setVisibility(View.GONE);
            }
            if (removable) {
                removeButton.setOnClickListener(this);
                removeButton.setTag(attachmentView);
            } else {
                removeButton.setVisibility(View.INVISIBLE);
            }
            attachmentView.setTag(attachment);
            attachmentsView.addView(attachmentView);
            Resources resources = getResources();
            String extension = AttachmentUtils.getExtension(attachment.fileName);
            // The icon follows the file extension and whether protectedFile is 1.
            Drawable drawable = resources.getDrawable(FileIcons.getIconResource(extension, attachment.protectedFile == 1));
            if (drawable != null) {
                thumbnailView.setImageDrawable(drawable);
            }
        }
        updateAttachmentCount();
    }

    /**
     * Always drops the attachment from the list. The stored row is deleted on a background thread
     * only when the attachment belongs to this draft and has been saved, so attachments of the
     * source message only leave the list.
     */
    public final void removeAttachment(List<CalendarAttachment> list, CalendarAttachment attachment) {
        list.remove(attachment);
        if (attachment.messageKey == draft.id && attachment.isSaved()) {
            final long attachmentId = attachment.id;
            BackgroundExecutor.runAsyncParallel(new Runnable() {
                @Override
                public void run() {
                    MessageCompose.this.controller.deleteAttachment(attachmentId);
                }
            });
        }
    }

    /**
     * Reads the message's attachments on a background thread tracked by asyncTaskGroup; a null
     * result becomes an empty array so callbacks can loop without checks.
     */
    public final void loadAttachments(final long messageId, EmailAccount emailAccount, final AttachmentsCallback callback) {
        new BackgroundExecutor<Void, Void, CalendarAttachment[]>(asyncTaskGroup) {
            @Override
            public CalendarAttachment[] doInBackground(Void... params) {
                return CalendarAttachment.restoreAttachmentsWithMessageId(MessageCompose.this, messageId);
            }

            @Override
            public void onSuccess(CalendarAttachment[] result) {
                CalendarAttachment[] loaded = result == null ? new CalendarAttachment[0] : result;
                callback.onAttachmentsLoaded(loaded);
            }
        }.execute((Void[]) null);
    }

    /**
     * The From row shows only with more than one account. It can be tapped to switch accounts only
     * for a new message; a reply or forward keeps its account.
     */
    public final void updateFromField() {
        View container = fromContainer;
        List<EmailAccount> accountList = accounts;
        container.setVisibility(accountList != null && accountList.size() > 1 ? View.VISIBLE : View.GONE);
        EmailAccount currentAccount = account;
        if (currentAccount != null) {
            fromView.setText(currentAccount.emailAddress);
            updateRecipientIcons();
        }
        if (originalMessage != null) {
            fromContainer.setOnClickListener(null);
            showAccountsButton.setVisibility(View.GONE);
        } else {
            fromContainer.setOnClickListener(this);
            showAccountsButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs 200 ms later on the main thread and hides the keyboard from the To, subject and rich
     * body views.
     */
    public final void hideKeyboardDelayed() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager =
                        (InputMethodManager) MessageCompose.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(MessageCompose.this.toField.getWindowToken(), 0);
                inputMethodManager.hideSoftInputFromWindow(MessageCompose.this.subjectField.getWindowToken(), 0);
                inputMethodManager.hideSoftInputFromWindow(MessageCompose.this.bodyEditor.getWindowToken(), 0);
            }
        }, 200L);
    }

    /**
     * Builds the attachment from the file named by the uri's filePath parameter, as
     * addAttachment(Uri, int) writes it, and uses the uri itself as both cached file and content
     * URI. A missing parameter makes new File(null) throw, which is logged and ends in a toast and
     * null.
     */
    public final CalendarAttachment createAttachmentFromFileUri(Uri uri) {
        CalendarAttachment attachment = null;
        try {
            String filePath = uri.getQueryParameter("filePath");
            File file = new File(filePath);
            String name = file.getName();
            long length = file.length();
            attachment = new CalendarAttachment();
            attachment.fileName = name;
            attachment.cachedFile = uri.toString();
            attachment.setContentUri(uri.toString());
            attachment.size = length;
            attachment.mimeType = AttachmentUtils.getMimeType(attachment.fileName, "");
        } catch (Exception e) {
            FileLogger.logError(LOG_TAG, e);
        }
        if (attachment == null) {
            CollectionUtils.showToast(this, R.string.error_adding_attachment);
        }
        return attachment;
    }

	/**
	 * Actions the action-bar list offers. initAllowedActions fills it from rightsTemplate, and it
	 * is saved across recreation.
	 */
	public ArrayList<String> allowedActions;
	public ImageView statusIcon;
	public ImageView optionIcon;
	public View composeHeader;
	public Button actionButton;
	/**
	 * Controller used for deleting, saving, sending, syncing and downloading messages; set in
	 * callSuperOnCreate.
	 */
	public Controller controller;
	public boolean messageSaved;
	/**
	 * Where the camera writes a picture. It is saved across recreation and cleared after each
	 * picker result.
	 */
	public Uri cameraCaptureUri;
	public boolean policyBlockedDialogVisible;
	public boolean draftNeedsSaving = false;
	/**
	 * True while the attachment picker is open. The saved toast is suppressed meanwhile, since
	 * onPause saves when the picker covers the screen.
	 */
	public boolean pickingAttachment = false;
	/**
	 * True while the app chooser is up; saved so that callSuperOnCreate reopens it after
	 * recreation.
	 */
	public boolean attachmentDialogVisible = false;

	/**
	 * Copies the screen into draftMessage on the save task's thread, while the draft lock is held.
	 * isBeingSent prepares the HTML for sending, drops the quoted fields when quoting is off, and
	 * merges the recipients into the contacts store.
	 */
	public final void fillDraftMessage(EmailMessage2 draftMessage, EmailAccount account,
								  boolean hasAttachments, boolean isBeingSent) {
		// A message id is generated once and kept through later saves.
		if (draftMessage.messageId == null || 0 == draftMessage.messageId.length()) {
			draftMessage.messageId = CollectionUtils.generateMessageId();
		}

		draftMessage.timeStamp = System.currentTimeMillis();
		draftMessage.fromList = EmailMessageUtils.getOwnerAddress(account);
		draftMessage.toList = readAddressText(toField);
		draftMessage.ccList = readAddressText(ccField);
		draftMessage.bccList = readAddressText(bccField);
		draftMessage.subject = subjectField.getText().toString();
		// Both editors end up as HTML: plain text is escaped into HTML, and text stays empty in
		// either mode.
		if (this.richTextEnabled) {
			draftMessage.text = "";
			// Inline image URIs in the HTML are replaced by their content ids from contentIdMap.
			String htmlText = HtmlEscaper.replaceContentIds(this.bodyEditor.getHtml(),
					this.contentIdMap);

			if (isBeingSent) {
				draftMessage.html = HtmlEscaper.prepareForSend(htmlText);
			} else {
				draftMessage.html = htmlText;
			}
		} else {
			draftMessage.text = "";
			String plainText = HtmlEscaper.escape(this.plainBodyField.getText()
					.toString());
			if (isBeingSent) {
				draftMessage.html = HtmlEscaper.prepareForSend(plainText);
			} else {
				draftMessage.html = plainText;
			}
		}

		draftMessage.accountKey = account.id;
		// Example: two To addresses and one Cc address give the first recipient's friendly name
		// together with the count 2 (see formatDisplayName).
		draftMessage.displayName = formatDisplayName(draftMessage.toList, draftMessage.ccList,
				draftMessage.bccList);
		draftMessage.flagRead = true;
		draftMessage.flagLoaded = 1;
		draftMessage.flagAttachment = hasAttachments;
		// Importance 2 when the message is marked important, otherwise 1.
		draftMessage.importance = contentChanged ? 2 : 1;
		draftMessage.rightsManagementInfo = this.protectTemplate != null ? this.protectTemplate
				.toJson() : null;
		draftMessage.smimeEncrypted = this.smimeEncrypt;
		draftMessage.smimeSigned = this.smimeSign;
		if (!TextUtils.isEmpty(draftMessage.text)) {
			draftMessage.snippet = SnippetBuilder.fromPlainText(draftMessage.text);
		} else if (!TextUtils.isEmpty(draftMessage.html)) {
			draftMessage.snippet = SnippetBuilder.fromHtml(draftMessage.html);
		} else {
			draftMessage.snippet = SnippetBuilder.fromPlainText("");
		}
		if (this.inlineResponse) {
			draftMessage.flags = (0x8000000 | draftMessage.flags);
		}
		// Source data is linked when quoting is visible or the reply is inline: the source id, its
		// HTML (or escaped text) as htmlReply, bit 0x2 for a forward or 0x1 otherwise, and the
		// header as intro text.
		if ((originalMessage != null)
				&& (this.quotedTextArea.getVisibility() == View.VISIBLE || this.inlineResponse)) {
			if (this.inlineResponse) {
				FileLogger.logInfo(LOG_TAG,
						"message is an inline response");
			} else {
				FileLogger.logInfo(LOG_TAG,
						"the quoted area is visible");
			}

			draftMessage.sourceKey = originalMessage.id;
			if (!TextUtils.isEmpty(originalMessage.html)) {
				draftMessage.htmlReply = originalMessage.html;
				draftMessage.textReply = "";
			} else {
				draftMessage.htmlReply = HtmlEscaper
						.escape(originalMessage.text);
				draftMessage.textReply = "";
			}

			if (isForward())
				draftMessage.flags = (0x2 | draftMessage.flags);
			else {
				draftMessage.flags = (0x1 | draftMessage.flags);
			}

			draftMessage.introText = ("\n\n" + buildForwardHeader(this, originalMessage));
		}

		// Flag 0x20000 records that quoted text was left out; the mask 0xFFFDFFFF clears just that
		// bit. applyMessageFields reads it back into the checkbox.
		if (isIncludeQuotedChecked()) {
			FileLogger.logInfo(LOG_TAG, "quoted text included");
			draftMessage.flags = (0xFFFDFFFF & draftMessage.flags);
		} else {
			draftMessage.flags = (0x20000 | draftMessage.flags);
			if (isBeingSent) {
				FileLogger.logInfo(LOG_TAG, "quoted text fields cleared");
				// These fields are cleared on draft rather than on draftMessage; SaveDraftTask
				// passes the same object as draftMessage.
				draft.introText = null;
				draft.textReply = null;
				draft.htmlReply = null;
			}
		}

		// Only on send are the recipients merged into the contacts store.
		if (isBeingSent) {
			List<List<ContactLookup.ContactLookupResult>> data = new ArrayList<List<ContactLookup.ContactLookupResult>>();
			data.add(getRecipientEntries(toField));
			data.add(getRecipientEntries(ccField));
			data.add(getRecipientEntries(bccField));

			ContactLookup.merge(getApplicationContext(), data);
		}
	}

	/**
	 * Turns content-provider change notifications into a throttled call of callback on the
	 * handler's thread. register replaces any earlier registration, so one observer watches at
	 * most one URI, and the registered flag drops events that arrive after unregister.
	 */
	public class ContentChangeObserver extends ContentObserver implements Runnable {

		public boolean registered;
		public final ContentResolver resolver;
		public final Throttle throttle;

		public Runnable callback;

		public ContentChangeObserver(String  name, Handler handler, Context context, Runnable runnable) {
			super(handler);
			this.resolver = context.getContentResolver();
			// The throttle is given this object as the runnable to call, so run is what finally
			// fires.
			this.throttle = new Throttle(name, this, handler);
			this.callback = runnable;
		}

		@Override
		public void onChange(boolean selfChanged) {
			if (registered) {
				throttle.onEvent();
			}
		}

		@Override
		public void run() {
			if (registered && callback != null) {
				callback.run();
			}
		}

		/**
		 * Changes made through this process's own resolver also notify the observer.
		 */
		@Override
		public boolean deliverSelfNotifications() {
			return true;
		}

		/**
		 * The true argument also delivers changes to URIs below the given one.
		 */
		public void register(Uri notificationUri) {
			unregister();
			resolver.registerContentObserver(
					notificationUri,
					true,
					this);
			registered = true;
		}

		public void unregister() {
			if (!registered) {
				return;
			}

			throttle.cancel();
			resolver.unregisterContentObserver(this);
			registered = false;
		}

		public boolean isRegistered() {
			return registered;
		}
	}

	/**
	 * Builds the import sources that policy allows — camera, gallery, other apps, the document
	 * store and, with enableExternal, external files — and shows them in a chooser. The pick comes
	 * back to onActivityResult with request code 1.
	 */
	public final void launchAttachmentPicker(boolean enableExternal, String mimeType) {
		pickingAttachment = true;

		// If we are currently picking an image for a rich text editor
		if ("image/*".equals(mimeType)) {
			pickingInlineImage = true;
		}

		String sdkPackage = SdkActivator.getMaaS360PackageName2();
		Uri captureUri = null;
		boolean docStoreAvailable = false;
		// Starts restricted; if the SDK is not activated the policy read fails, the document store
		// stays unavailable, and import stays restricted.
		boolean restrictImport = true;
		String docStorePackage = null;
		try {
			restrictImport = AgentAppInfo.getAgentInfo().isRestrictImport();
			docStoreAvailable = PackageUtil.isDocStoreInstalled(getApplicationContext(), sdkPackage);
			docStorePackage = PackageUtil.getDocStorePackage(sdkPackage);
		} catch (AuthException2 e) {
			FileLogger.logInfo(LOG_TAG, "SDK not activated");
		}
		Intent importIntent;

		// Without a MIME type or a document-store package, the import-from-store action is used.
		// Otherwise the get-files action is used, filtered by type and allowing multiple
		// selection.
		if (TextUtils.isEmpty(mimeType) || TextUtils.isEmpty(docStorePackage)) {
			importIntent = new Intent("com.zalrenex.maas360.docstore_IMPORT_FROM_DOCSTORE");
			importIntent.setPackage(docStorePackage);
			importIntent.putExtra("FROM_SECURE_MAIL", true);
			importIntent.putExtra("LAUNCHED_FROM_FIRST_PARTY_APP",
					true);
		} else {
			importIntent = new Intent("com.zalrenex.maas360.docstore_GET_FILES");
			importIntent.setType(mimeType);
			importIntent.setPackage(docStorePackage);
			importIntent.putExtra("PACKAGE_NAME",
					getPackageName());
			importIntent.putExtra("from_sdk_app", true);
			importIntent.putExtra("LAUNCHED_FROM_FIRST_PARTY_APP",
					true);
			importIntent.addCategory(Intent.CATEGORY_DEFAULT);
			importIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		}

		List<Intent> sourceIntents = new ArrayList<Intent>();
		new Pair<Uri, List<Intent>>(null, sourceIntents);

		Pair<Uri, List<Intent>> result;
		try {
			// Each source is off when import is restricted as a whole or by its own setting.
			boolean isCameraRestricted = restrictImport || AgentAppInfo.getAgentInfo()
					.isRestrictImportFromCamera();
			boolean isGalleryRestricted = restrictImport || AgentAppInfo.getAgentInfo()
					.isRestrictImportFromGallery();
			boolean isAllowImportFromApps = restrictImport || AgentAppInfo.getAgentInfo()
					.isAllowImportFromApps();
			List<String> workplaceApps = AgentAppInfo.getAgentInfo().getWorkplaceApps();
			Set<String> fileImportAllowedApps = AgentAppInfo.getAgentInfo()
					.getFileImportAllowedApps();

			// Create the File where the photo should go
			try {
				// A camera file that cannot be created, or an exception while making one, turns
				// the camera off.
				File cameraCaptureFile = createCameraImageFile(this);

				if (null != cameraCaptureFile) {
					// The file is shared through the FileProvider authority so the camera app can
					// write into it.
					captureUri = FileProvider.getUriForFile(this,
							"com.zalrenex.maas360.android.pim.fileprovider", cameraCaptureFile);
				} else {
					FileLogger.logWarning(LOG_TAG,
							"Unable to get a valid capture file for camera image capture. "
									+ "Camera will not be allowed.");
					isCameraRestricted = true;
				}
			} catch (Exception e) {
				FileLogger.logError(LOG_TAG, e, "Exception occurred trying to get camera capture file path");
				captureUri = null;
				// camera not allowed if unable to get camera capture file path.
				isCameraRestricted = true;
			}

			result = IntentHelper.buildChooserIntents(this,
					!isCameraRestricted, captureUri,
					!isGalleryRestricted, isAllowImportFromApps,
					fileImportAllowedApps,
					workplaceApps, mimeType);

			// External files are offered when enableExternal is set and either import from other
			// apps is off, or it is on and this app is on the allowed list.
			if (enableExternal
					&& (!isAllowImportFromApps
					|| isAllowImportFromApps
					&& AgentAppInfo.getAgentInfo()
					.getFileImportAllowedApps()
					.contains(getApplicationContext()
							.getPackageName()))) {
				result.second
						.add((new Intent(
								"com.zalrenex.maas360.email_IMPORT_EXTERNAL_FILES"))
								.setPackage(getPackageName()));
			}
		} catch (AuthException2 e) {
			FileLogger.logInfo(LOG_TAG, "SDK not activated");
			Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
			return;
		}
		if (docStoreAvailable) {
			// The document store goes first in the chooser.
			result.second.add(0, importIntent);
		}

		// buildChooserIntents returns the capture URI to use, and loadPendingAttachment reads it
		// when the result carries no data.
		cameraCaptureUri = result.first;

		// Show error toast to user if there are no intents to defer to.
		if (result.second.isEmpty()) {
			Toast.makeText(this, R.string.no_source_to_import, Toast.LENGTH_LONG)
					.show();
			return;
		}

		String attachmentTitle = getString(R.string.choose_attachment_dialog_title);
		String chooserDialogTitle = "image/*".equals(mimeType)
				? getString(R.string.choose_image_dialog_title) : attachmentTitle;

		IntentHelper.showAppChooser(this, result.second, chooserDialogTitle,
				new IntentHelper.ChooserListener() {

					// Visibility and type are kept so onSaveInstanceState can store them and
					// callSuperOnCreate can reopen the chooser.
					@Override
					public void onShow2() {
						MessageCompose.this.attachmentDialogVisible = true;
						MessageCompose.this.attachmentDialogMimeType = mimeType;
					}

					@Override
					public void onDismiss2() {
						MessageCompose.this.attachmentDialogVisible = false;
						MessageCompose.this.attachmentDialogMimeType = null;
					}

					@Override
					public void onItemSelected(IntentHelper.ChooserItem item) {
						Intent intent = new Intent(item.intent);

						// REQUEST_CODE_ADD_ATTACHMENT identifies this picker's result.
						MessageCompose.this.startActivityForResult(intent, REQUEST_CODE_ADD_ATTACHMENT);
					}

				}, sdkPackage);
	}

	/**
	 * Applies the account's default template when one is set and appears in the account's template
	 * list. The id that onTemplateSelected stores for no template, or an id not in the list,
	 * leaves protectTemplate as it was.
	 */
	public final void selectDefaultTemplate() {
		if (account != null) {
			RightsManagementInfo rmInfo = RightsManagementInfo
					.fromJson(account.rightsManagementInfo);
			if (rmInfo != null && rmInfo.mDefaultTemplateId != null
					&& !"00000000-0000-0000-0000-000000000000"
					.equals(rmInfo.mDefaultTemplateId)
					&& rmInfo.mTemplates != null) {
				for (RightsManagementTemplate template : rmInfo.mTemplates) {
					if (template.mId != null
							&& template.mId
							.equals(rmInfo.mDefaultTemplateId)) {
						protectTemplate = template;
						break;
					}
				}
			}
		}
	}

	public final void updateProtectNotice() {
		// The notice shows for a template other than the no-template id; the text is set even
		// while the notice is hidden.
		int visibility = protectTemplate != null && !"00000000-0000-0000-0000-000000000000".equals(protectTemplate.mId) ? View.VISIBLE : View.GONE;
		protectDetailsView.setVisibility(visibility);
		if (protectTemplate != null) {
			protectDetailsText.setText(String.format(
					getString(R.string.protect_notice, protectTemplate.mName)));
		}
	}

	/**
	 * Sets up the screen, then either restores from saved state or processes the launching intent.
	 * The observers and richTextEnabled must exist before findViews and loading, and the views
	 * must exist before any intent handling fills them.
	 */
	@Override
	public void callSuperOnCreate(Bundle savedInstanceState) {
		super.callSuperOnCreate(savedInstanceState);

		WindowSetup.apply(this);

		setContentView(R.layout.message_compose);

		// Reloads the source message when its row changes during a requested full download.
		sourceObserver = new ContentChangeObserver("SourceObserver", new Handler(), getApplicationContext(), new Runnable() {

			@Override
			public void run() {
				if (MessageCompose.this.sourceFetchInProgress) {
					MessageCompose.this.loadSourceMessage(MessageCompose.this.originalMessage.id, true);
				}
			}
		});

		// Reloads the draft when its row changes during a requested full download.
		draftObserver = new ContentChangeObserver("DraftObserver", new Handler(), getApplicationContext(), new Runnable() {

			@Override
			public void run() {
				if (MessageCompose.this.draftFetchInProgress) {
					long messageId = MessageCompose.this.draft.id;
					MessageCompose.this.loadMessageById(messageId, null, true);
				}
			}
		});

		// Read before findViews, which shows one editor and hides the other based on it.
		richTextEnabled = MailPreferences.getInstance(this)
				.isRichTextEditorEnabled();
		controller = Controller.getInstance(getApplication());
		findViews();

		Toolbar maas360CommonToolbar = (Toolbar) findViewById(ResourceIds3.maas_common_toolbar);
		FileLogger.logDebug(getClass().getName(),
				"ToolBar: " + maas360CommonToolbar.toString());
		maas360CommonToolbar.setTitle(R.string.compose_title);
		setSupportActionBar(maas360CommonToolbar);

		// Passing DISPLAY_HOME_AS_UP as both value and mask changes only that option.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);

		// Screens opened from the SDK have no Up button.
		if (isFromSdk()) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setHomeButtonEnabled(false);
		}

		// On recreation, a known draft id, or a save still running from the previous instance
		// (found by requestId in activeTasks), reloads the draft once that save finishes;
		// otherwise the intent is processed again.
		if (savedInstanceState != null) {
			long draftId = savedInstanceState
					.getLong(
							"com.zalrenex.maas360.email.activity.MessageCompose.draftId",
							-1L);
			long requestId = savedInstanceState
					.getLong("com.zalrenex.maas360.email.activity.MessageCompose.requestId",
							-1L);
			allowedActions = savedInstanceState
					.getStringArrayList("com.zalrenex.maas360.email.activity.MessageCompose.allowedActions");
			// setAction runs before loading; with no source message yet, its saveMessage does
			// nothing.
			setAction(savedInstanceState
					.getString("com.zalrenex.maas360.email.activity.MessageCompose.action"));
			cameraCaptureUri = savedInstanceState
					.getParcelable("CAMERA_IMAGE_CAPTURE_URI");
			SaveDraftTask task = activeTasks
					.get(requestId);
			if (draftId != -1L || task != null) {
				loadMessageById(draftId, task, false);
			} else {
				processIntent(getIntent());
			}

			attachmentDialogVisible = savedInstanceState
					.getBoolean("PICK_ATTACHMENT_DIALOG_VISIBLE");
			attachmentDialogMimeType = savedInstanceState
					.getString("PICK_ATTACHMENT_DIALOG_MIME_TYPE");
			// The chooser was open when the screen was destroyed, so it is shown again with the
			// same type.
			if (attachmentDialogVisible) {
				pickFileByType(attachmentDialogMimeType);
			}

			boolean isMarkedImportant = savedInstanceState
					.getBoolean(
							"com.zalrenex.maas360.email.activity.MessageCompose.markImportant",
							false);

			// Only the marked state needs restoring; unmarked is the default of both the field and
			// the badge.
			if (isMarkedImportant) {
				contentChanged = true;
				markImportantButton
						.setImageResource(DrawableIds2.ic_badge_message_compose_marked_important);
			}

			policyBlockedDialogVisible = savedInstanceState
					.getBoolean("POLICY_BLOCKED_ATTACHMENT_DIALOG_VISIBLE");
			if (policyBlockedDialogVisible) {
				policyBlockedAttachments = savedInstanceState
						.getStringArrayList(
								"POLICY_BLOCKED_ATTACHMENT_LIST");
				showAttachmentFailedDialog();
			}

			protectTemplate = savedInstanceState
					.getParcelable("com.zalrenex.maas360.email.activity.MessageCompose.protectTemplate");
			protectTemplateChanged = savedInstanceState
					.getBoolean("com.zalrenex.maas360.email.activity.MessageCompose.protectTemplateChanged");

			sourceFetchInProgress = savedInstanceState
					.getBoolean("com.zalrenex.maas360.email.activity.MessageCompose.sourceFetchInProgress");
			sourceFetchDialogShown = savedInstanceState
					.getBoolean("com.zalrenex.maas360.email.activity.MessageCompose.sourceFetchDialogShown");
			draftFetchInProgress = savedInstanceState
					.getBoolean("com.zalrenex.maas360.email.activity.MessageCompose.draftFetchInProgress");
			draftFetchDialogShown = savedInstanceState
					.getBoolean("com.zalrenex.maas360.email.activity.MessageCompose.draftFetchDialogShown");

			smimeEncrypt = savedInstanceState
					.getBoolean("com.zalrenex.maas360.email.activity.MessageCompose.smimeEncrypt");
			smimeSign = savedInstanceState
					.getBoolean("com.zalrenex.maas360.email.activity.MessageCompose.smimeSign");
			smimeDefaultsLoaded = savedInstanceState
					.getBoolean("com.zalrenex.maas360.email.activity.MessageCompose.smimeDefaultsLoaded");

			if (richTextEnabled && bodyEditor != null) {
				bodyEditor.restoreInstanceState(savedInstanceState);
			}

			markSourceReadOnClose = savedInstanceState
					.getBoolean("com.zalrenex.maas360.email.activity.MessageCompose.markSourceReadOnClose", false);
			pickingInlineImage = savedInstanceState
					.getBoolean("com.zalrenex.maas360.email.activity.MessageCompose.pickingInlineImageAttachment", false);
			richTextActionsHidden = savedInstanceState
					.getBoolean("com.zalrenex.maas360.email.activity.MessageCompose.richTextEditorActionsHidden", false);
		} else {
			// First start: the intent's action decides how processIntent fills the screen.
			Intent intent = getIntent();
			setAction(intent.getAction());
			processIntent(intent);
		}

		// The S/MIME policy is applied to the recipient views after loading, whichever path ran.
		updateProtectNotice();
		applySmimePolicy();
	}

	/**
	 * Shows the source body in the quoted-text WebView: its HTML if present, else escaped plain
	 * text, with inline images pointed at the given attachments. Network images stay blocked when
	 * the body has any and policy blocks them for this sender. With both bodies null nothing
	 * changes, and for an inline response the area is only hidden.
	 */
	public final void showQuotedText(EmailMessage2 message, String plainText, String htmlText,
								List<CalendarAttachment> attachments, boolean originalMessageAccessible) {
		if (this.inlineResponse) {
			this.quotedTextArea.setVisibility(View.GONE);
		} else {
			boolean isHtmlEmpty = TextUtils.isEmpty(htmlText);
			String bodyText = isHtmlEmpty ? plainText : htmlText;

			if (null != bodyText) {
				if (isHtmlEmpty) {
					bodyText = HtmlEscaper.escape(bodyText);
				}

				if (attachments != null) {
					for (CalendarAttachment curAttachment : attachments) {
						bodyText = HtmlEscaper.embedInlineImage(bodyText, curAttachment,
								null);
					}
				}

				this.quotedTextArea.setVisibility(View.VISIBLE);

				if (this.quotedTextView != null) {
					// Blocking is only ever turned on here; nothing in this method turns it off
					// again for the WebView.
					if (CollectionUtils.containsNetworkImages(bodyText)
							&& shouldBlockImages(message,
							originalMessageAccessible)) {
						quotedTextView.getSettings()
								.setBlockNetworkImage(true);
					}
					this.quotedTextView.loadDataWithBaseURL(
							"email://", bodyText, "text/html",
							"utf-8", null);
				}
			}
		}
	}

	/**
	 * Loads the message being replied to or forwarded through DraftLoadCallback2, passing
	 * originalMessageAccessible on to it.
	 */
	public final void loadSourceMessage(long messageId, boolean originalMessageAccessible) {
		new LoadDraftTask(messageId, null, new DraftLoadCallback2(this, originalMessageAccessible)).execute();
	}

	/**
	 * Runs only when the S/MIME policy is on. The three fields are then cast to
	 * RecipientEditTextView, so chip views are needed in that case.
	 */
	public final void applySmimePolicy() {
		if (smimeSettings != null
				&& smimeSettings.mPolicyEnabled) {
			((RecipientEditTextView) toField).q0();
			((RecipientEditTextView) ccField).q0();
			((RecipientEditTextView) bccField).q0();
		}
	}


    /**
     * Request codes for the contact picker, one per field; the attachment picker uses 1.
     */
    private static final int CONTACT_PICKER_TO = 6;
    private static final int CONTACT_PICKER_CC = 7;
    private static final int CONTACT_PICKER_BCC = 8;

    private static final int REQUEST_CODE_ADD_ATTACHMENT = 1;

    protected static final String PICK_ATTACHMENT_DIALOG_VISIBLE
            = "PICK_ATTACHMENT_DIALOG_VISIBLE";

    protected static final String PICK_ATTACHMENT_DIALOG_MIME_TYPE
            = "PICK_ATTACHMENT_DIALOG_MIME_TYPE";

    public static final String TAG = "MessageCompose";
    public RightsManagementTemplate rightsTemplate;
    public TextView ccBccLabel;
    public TextView headerText;
    public boolean smsEnabled;

    /**
     * Handles two kinds of result: contact picks for To, Cc and Bcc, and the attachment picker.
     * Picked addresses are appended unless their text already occurs in the field. Attachments may
     * arrive as a stream extra (one URI or many), as clip data, as a data URI, or, with no data at
     * all, as the camera picture.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        if ((CONTACT_PICKER_TO == requestCode || CONTACT_PICKER_CC == requestCode || CONTACT_PICKER_BCC == requestCode) && RESULT_OK == resultCode) {
            MultiAutoCompleteTextView view = getRecipientView(requestCode);
            String emailList = result.getStringExtra("key_email_list");
            ContactPair[] contactPair = ContactPair.parseList(emailList);
            Set<String> addressSet = new HashSet<String>();
            String currentEmails = view.getText().toString();
            for (ContactPair email : contactPair) {
                if (currentEmails == null || !currentEmails.contains(email.toString())) {
                    addressSet.add(email.toString());
                } else {
                    FileLogger.logDebug(LOG_TAG, "Dropped duplicate address: " + email
                            + " because it's already in the text field. Current field text is: " + currentEmails);

                }
            }

            if (addressSet.size() > 0) {
                String fieldText = view.getText().toString();
                // A field not ending in ',' or ' ' gets a ',' first, so the new addresses start a
                // new token.
                if (fieldText != null && fieldText.length() > 0 && !fieldText.endsWith(",") && !fieldText.endsWith(" ")) {
                    view.append(",");
                    ((RecipientEditTextView) view).C();
                }
                if (emailList != null) {
                    appendStringArray(view, addressSet.toArray(new String[addressSet.size()]));
                }

            }
        }
        // Every other request code stops here, including the contact codes once they are handled
        // above.
        if (requestCode != REQUEST_CODE_ADD_ATTACHMENT) {
            FileLogger.logWarning(LOG_TAG, "Got unexpected request code: " + requestCode);
            return;
        }
        // The flags are read and then reset before the result code is checked, so a canceled pick
        // clears them too.
        final boolean addingInlineAttachment =
                (pickingInlineImage && bodyEditor != null);
        pickingAttachment = false;
        pickingInlineImage = false;
        // The resize threshold passed on depends on whether an inline image is being added.
        final int inlineAttachmentMaxSize =
                addingInlineAttachment ? AttachmentUtils.getMaxFileSize(getApplicationContext())
                        : AttachmentUtils.getMaxAttachmentCount(
                        getApplicationContext());
        boolean attached = false;
        if (resultCode != RESULT_OK) {
            // Pick file request canceled / failed.
            return;
        }

        try {
            Uri contentUri = null;
            if (result == null) {
                // If there is no data, then we may have taken a photo
                attached = loadPendingAttachment(addingInlineAttachment);
            } else if (result.hasExtra(Intent.EXTRA_STREAM)) {
                Object extra = result.getExtras().get(Intent.EXTRA_STREAM);
                if (extra instanceof Uri) {
                    contentUri = (Uri) extra;
                    attached = importAttachment(contentUri, inlineAttachmentMaxSize,
                            addingInlineAttachment);
                } else if (extra instanceof ArrayList<?>) {
                    // With several URIs, attached ends up as the result of the last one.
                    ArrayList<Uri> aattached = (ArrayList<Uri>) extra;
                    for (Uri contentUris : aattached) {
                        attached = importAttachment(contentUris, inlineAttachmentMaxSize,
                                addingInlineAttachment);
                    }
                }
            } else if (result.getClipData() != null && result.getClipData().getItemCount() > 0) {
                // A multi-select picker can return its files as clip data; each item is imported
                // in turn.
                int items = result.getClipData().getItemCount();
                for (int i = 0; i < items; i++) {
                    ClipData.Item singleFile = result.getClipData().getItemAt(i);
                    contentUri = singleFile.getUri();
                    attached = importAttachment(contentUri, inlineAttachmentMaxSize,
                            addingInlineAttachment);
                }
            } else if (result.getData() != null) {
                // There was an attachment to be added
                contentUri = result.getData();
                attached = importAttachment(contentUri, inlineAttachmentMaxSize,
                        addingInlineAttachment);
            } else {
                attached = loadPendingAttachment(addingInlineAttachment);
            }
            // Large images queued by addAttachment go to the resize dialog, and the pick counts as
            // attached because the dialog completes it.
            if (attachments2 != null && !attachments2.isEmpty() ) {
                ResizeAttachmentDialogFragment.showDialog(getSupportFragmentManager()
                        , attachments2, addingInlineAttachment, inlineAttachmentMaxSize);
                attached = true;
            }
        } catch (Exception e) {
            FileLogger.logError(LOG_TAG, e, "Exception when adding attachment");
            CollectionUtils.showToast(this, R.string.error_adding_attachment);
        }

        // The camera URI serves one result only.
        cameraCaptureUri = null;
        if (attached) {
            updateSendState(true);
        }

    }


    /**
     * Back does not call super; exitCompose finishes the activity itself, and onPause saves
     * pending edits.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        exitCompose(true);
    }

    @Override
    public void onClick(View view) {
        // Menu-style ids are handled first, so the buttons and the menu items share one switch in
        // handleMenuItem.
        if (handleMenuItem(view.getId())) {
            return;
        }
        if (view.getId() == ResourceIds3.remove_attachment) {
            onRemoveAttachmentClicked(view);
        } else if (view.getId() == ResourceIds3.attachments_collapsed) {
            if (attachmentsView.getVisibility() == View.VISIBLE) {
                attachmentExpandButton.setImageResource(DrawableIds2.expander_open_holo_light);
                attachmentsView.setVisibility(View.GONE);
                attachmentDivider.setVisibility(View.GONE);
            } else {
                attachmentExpandButton.setImageResource( DrawableIds2.expander_close_holo_light);
                attachmentsView.setVisibility(View.VISIBLE);
                attachmentDivider.setVisibility(View.VISIBLE);
            }
        }  else if (view.getId() == ResourceIds3.from_content) {
            if (accounts != null) {
                if (accounts.size() > 1) {
                    PopupMenu popupMenu = new PopupMenu(this, fromContainer);
                    // Each menu item id is the account id cast to int, and selectFromIdentity
                    // looks the account up again by that id.
                    for (EmailAccount account : accounts) {
                        // the int parameter is the unique ID you can use to
                        //identify the item
                        popupMenu.getMenu().add(0, (int) account.id, 0, account.displayName);
                    }
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            selectFromIdentity(item.getItemId());
                            return true;
                        }
                    });
                    popupMenu.show();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(MenuResourceIds.message_compose_option, menu);
        return true;
    }

    /**
     * Handle focus change events. We use this to swap the CC/BCC entry views with the "CC / BCC"
     * button.
     */
    @Override
    public void onFocusChange(View view, boolean focused) {
        int id = view.getId();
        // Moving focus to the subject or the plain body collapses empty Cc and Bcc rows. For the
        // rich editor this runs on any focus change, gained or lost.
        if ((focused && (id == ResourceIds3.subject || id == ResourceIds3.body_text)) || id == ResourceIds3.rich_body_text) {
            boolean currentShown = !TextUtils.isEmpty(ccField.getText()) || !TextUtils.isEmpty(bccField.getText());
            ccBccView.setVisibilities(false, currentShown, currentShown);
            addCcBccButton.setVisibility(currentShown ? View.GONE : View.VISIBLE);
            removeCcBccButton.setVisibility(currentShown ? View.VISIBLE : View.GONE);
        }
        // Each recipient field shows its contact button only while it has focus.
        if (id == ResourceIds3.to) {
            if (focused) {
                toContactsButton.setVisibility(View.VISIBLE);
            } else {
                toContactsButton.setVisibility(View.GONE);
            }
        } else if (id == ResourceIds3.cc) {
            if (focused) {
                ccContactsButton.setVisibility(View.VISIBLE);
            } else {
                ccContactsButton.setVisibility(View.GONE);
            }
        } else if (id == ResourceIds3.bcc) {
            if (focused) {
                bccContactsButton.setVisibility(View.VISIBLE);
            } else {
                bccContactsButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (handleMenuItem(item.getItemId())) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        autoSaveIfNeeded();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Save is enabled and drawn active only while there are unsaved edits.
        menu.findItem(ResourceIds3.save)
                .setEnabled(isSaved)
                .setIcon(isSaved ? DrawableIds2.ic_menu_save : DrawableIds2.ic_menu_save_disable);
        // Format shows only while the rich toolbar is hidden.
        menu.findItem(ResourceIds3.format)
                .setVisible(richTextActionsHidden);
        final MenuItem showQuick = menu.findItem(ResourceIds3.show_quick_text_list_dialog);
        showQuick.setVisible(menuEnabled);
        showQuick.setEnabled(menuEnabled);
        // Hide protect for non-Exchange accounts or for an inline response whose template forbids export.
        final boolean enableProtect = ExchangeUtils.isExchangeAccount(account)
                && !(inlineResponse && (rightsTemplate != null && !rightsTemplate.mExportAllowed));
        menu.findItem(ResourceIds3.protect)
                .setVisible(enableProtect);
        // Visible only when the policy is enabled and also allows customization; smimeSettings is
        // read only when account and settings are present.
        menu.findItem(ResourceIds3.smime_settings)
                .setVisible(account != null && smimeSettings != null && smimeSettings.mPolicyEnabled && smimeSettings.mPolicyAllowCustomization);
        return true;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Watchers are off while the framework restores the field text, so that restore does not
        // count as an edit. They are added back before the delayed refill below.
        removeTextWatchers();
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.getBoolean("com.zalrenex.maas360.email.activity.MessageCompose.ccShown")) {
            showCcBcc();
        }
        quotedTextArea.setVisibility(savedInstanceState.getBoolean(
                "com.zalrenex.maas360.email.activity.MessageCompose.quotedTextShown") ? View.VISIBLE : View.GONE);
        quotedTextView.setVisibility(savedInstanceState.getBoolean(
                "com.zalrenex.maas360.email.activity.MessageCompose.quotedTextShown") ? View.VISIBLE : View.GONE);
        inlineResponse = savedInstanceState.getBoolean(
                "com.zalrenex.maas360.email.activity.MessageCompose.respondInline", false);

        // Connect all the message fields to the consistency engine
        addTextWatchers();
        final int focusedId = savedInstanceState.getInt(
                "com.zalrenex.maas360.email.activity.MessageCompose.focussedField", View.NO_ID);
        final String[] toRecipients = savedInstanceState.getStringArray(
                "com.zalrenex.maas360.email.activity.MessageCompose.toText");
        final String[] ccRecipients = savedInstanceState.getStringArray(
                "com.zalrenex.maas360.email.activity.MessageCompose.ccText");
        final String[] bccRecipients = savedInstanceState.getStringArray(
                "com.zalrenex.maas360.email.activity.MessageCompose.bccText");
        // Fields with saved recipients are emptied here and refilled from their name and address
        // pairs 150 ms later, together with the saved focus.
        if (toRecipients != null) {
            this.toField.setText("");
        }
        if (ccRecipients != null) {
            this.ccField.setText("");
        }
        if (bccRecipients != null) {
            this.bccField.setText("");
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                MessageCompose.appendAddresses(MessageCompose.this.toField, toRecipients);
                MessageCompose.appendAddresses(MessageCompose.this.ccField, ccRecipients);
                MessageCompose.appendAddresses(MessageCompose.this.bccField, bccRecipients);
                if (focusedId != View.NO_ID) {
                    View v = MessageCompose.this.findViewById(focusedId);
                    if (v != null) {
                        v.requestFocus();
                    }
                }
            }
        }, 150L);
    }

    @Override
    public void onResume() {
        super.onResume();
        // While LaunchState.active is set, the screen hands over to Welcome.startNewAccount and
        // closes. Otherwise it checks in the background whether the account has mailboxes, to
        // enable the quick-text item.
        if (LaunchState.active) {
            Welcome.startNewAccount(this);
            finish();
        } else {
            if (account != null) {
                new DeleteAccountMessagesTask(asyncTaskGroup).execute(new Void[]{null});
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // No draft id is stored until the draft has one, so callSuperOnCreate falls back to
        // requestId or to the intent.
        if (draft.id != -1L) {
            outState.putLong("com.zalrenex.maas360.email.activity.MessageCompose.draftId", draft.id);
        }
        outState.putBoolean("com.zalrenex.maas360.email.activity.MessageCompose.ccShown",
                ccBccView.isCcShown() || ccBccView.isBccShown());
        outState.putBoolean("com.zalrenex.maas360.email.activity.MessageCompose.quotedTextShown",
                quotedTextArea.getVisibility() == View.VISIBLE);
        outState.putBoolean("com.zalrenex.maas360.email.activity.MessageCompose.respondInline", inlineResponse);
        outState.putString("com.zalrenex.maas360.email.activity.MessageCompose.action", action);
        outState.putStringArrayList("com.zalrenex.maas360.email.activity.MessageCompose.allowedActions",
                allowedActions);
        outState.putParcelable("CAMERA_IMAGE_CAPTURE_URI", cameraCaptureUri);
        // The latest save request, so a recreated screen can wait for it in activeTasks.
        outState.putLong("com.zalrenex.maas360.email.activity.MessageCompose.requestId", accountId);
        final View focus = ((ViewGroup) findViewById(android.R.id.content)).findFocus();
        outState.putInt("com.zalrenex.maas360.email.activity.MessageCompose.focussedField",
                (focus != null) ? focus.getId() : View.NO_ID);
        // Recipients as name and address pairs from parseRecipients, which appendAddresses reads
        // back.
        outState.putStringArray("com.zalrenex.maas360.email.activity.MessageCompose.toText",
                parseRecipients(toField));
        outState.putStringArray("com.zalrenex.maas360.email.activity.MessageCompose.ccText",
                parseRecipients(ccField));
        outState.putStringArray("com.zalrenex.maas360.email.activity.MessageCompose.bccText",
                parseRecipients(bccField));
        outState.putBoolean(PICK_ATTACHMENT_DIALOG_VISIBLE, attachmentDialogVisible);
        outState.putString(PICK_ATTACHMENT_DIALOG_MIME_TYPE, attachmentDialogMimeType);
        outState.putBoolean("POLICY_BLOCKED_ATTACHMENT_DIALOG_VISIBLE", policyBlockedDialogVisible);
        outState.putStringArrayList("POLICY_BLOCKED_ATTACHMENT_LIST", policyBlockedAttachments);
        outState.putBoolean("com.zalrenex.maas360.email.activity.MessageCompose.markImportant", contentChanged);
        outState.putParcelable("com.zalrenex.maas360.email.activity.MessageCompose.protectTemplate",
                protectTemplate);
        outState.putBoolean("com.zalrenex.maas360.email.activity.MessageCompose.protectTemplateChanged",
                protectTemplateChanged);
        outState.putBoolean("com.zalrenex.maas360.email.activity.MessageCompose.sourceFetchInProgress",
                sourceFetchInProgress);
        outState.putBoolean("com.zalrenex.maas360.email.activity.MessageCompose.sourceFetchDialogShown",
                sourceFetchDialogShown);
        outState.putBoolean("com.zalrenex.maas360.email.activity.MessageCompose.draftFetchInProgress",
                draftFetchInProgress);
        outState.putBoolean("com.zalrenex.maas360.email.activity.MessageCompose.draftFetchDialogShown",
                draftFetchDialogShown);
        outState.putBoolean("com.zalrenex.maas360.email.activity.MessageCompose.smimeEncrypt", smimeEncrypt);
        outState.putBoolean("com.zalrenex.maas360.email.activity.MessageCompose.smimeSign", smimeSign);
        outState.putBoolean("com.zalrenex.maas360.email.activity.MessageCompose.smimeDefaultsLoaded",
                smimeDefaultsLoaded);
        if (richTextEnabled && bodyEditor != null) {
            bodyEditor.saveInstanceState(outState);
        }
        outState.putBoolean("com.zalrenex.maas360.email.activity.MessageCompose.markSourceReadOnClose",
                markSourceReadOnClose);
        outState.putBoolean("com.zalrenex.maas360.email.activity.MessageCompose.pickingInlineImageAttachment",
                pickingInlineImage);
        outState.putBoolean("com.zalrenex.maas360.email.activity.MessageCompose.richTextEditorActionsHidden",
                richTextActionsHidden);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applies a change of the rich-text preference made while the screen was away, carrying
        // the body over. Plain text is escaped into the rich editor, and rich HTML is reduced to
        // text for the plain one.
        String bodyText = null;
        richTextEnabled = MailPreferences.getInstance(this).isRichTextEditorEnabled();
        if (richTextEnabled && plainBodyField.getVisibility() == View.VISIBLE) {
            // switch to rich editor
            bodyText = plainBodyField.getText().toString();
            bodyText = HtmlEscaper.escape(bodyText);
            plainBodyField.setVisibility(View.GONE);
            bodyEditor.setVisibility(View.VISIBLE);
            bodyEditor.setHint(getString(R.string.body_hint));
            bodyEditor.setHtml(bodyText, false);
        } else if (!richTextEnabled && bodyEditor.getVisibility() == View.VISIBLE) {
            // switch to plain editor
            bodyText = Html.fromHtml(bodyEditor.getHtml()).toString();
            bodyEditor.setVisibility(View.GONE);
            plainBodyField.setVisibility(View.VISIBLE);
            plainBodyField.setText(bodyText);
        }
    }

    @Override
    public void discardDraft() {
        if(draft.id > 0) {
            controller.deleteMessage(draft.id);
        }
        CollectionUtils.showToast(this, R.string.message_discarded_toast);
        updateSendState(false);
        saveDraftIfNeeded();
        finish();
    }

    @Override
    public void callSuperOnDestroy() {
        super.callSuperOnDestroy();
        // Cleanup
        ((ViewGroup) quotedTextView.getParent()).removeView(quotedTextView);
        // The quoted WebView is detached from its parent before being destroyed. Tasks are
        // cancelled, cursor adapters released and observers unregistered, so none of them calls
        // back into this destroyed screen.
        quotedTextView.destroy();
        quotedTextView = null;
        asyncTaskGroup.cancelAll();
        if (toAdapter != null) {
            if (toAdapter instanceof RecipientCursorAdapter) {
                ((RecipientCursorAdapter) toAdapter).release();
            }
        }
        if (ccAdapter != null) {
            if (ccAdapter instanceof RecipientCursorAdapter) {
                ((RecipientCursorAdapter) ccAdapter).release();
            }
        }
        if (bccAdapter != null) {
            if (bccAdapter instanceof RecipientCursorAdapter) {
                ((RecipientCursorAdapter) bccAdapter).release();
            }
        }
        if (sourceObserver != null) {
            sourceObserver.unregister();
        }
        if (draftObserver != null) {
            draftObserver.unregister();
        }
    }

    public final String formatDisplayName(String to, String cc, String bcc) {
        String[] addresses = new String[]{to, cc, bcc };
        int count = 0;
        ContactPair firstSender = null;
        for (String address : addresses) {
            final ContactPair[] senders = ContactPair.parseList(address);
            count += senders.length;
            if (firstSender == null && senders.length > 0) {
                firstSender = senders[0];
            }
        }
        // No recipients at all gives empty text; one gives the friendly name alone.
        if (count == 0) {
            return "";
        }
        String displayName = firstSender.toFriendly();
        if (count == 1) {
            return displayName;
        } else {
            return getString(R.string.message_compose_display_name, displayName, (count - 1));
        }
    }

    /**
     * Matches a domain exactly or as a subdomain. With the list entry 'corp.com', 'corp.com' and
     * 'mail.corp.com' match, but 'othercorp.com' does not, because the suffix must follow a '.'.
     */
    public boolean isAddressInList(List<String> addresses, String address) {
        for (String a : addresses) {
            if (address.equals(a) || address.endsWith("." + a)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks the source message read when markSourceReadOnClose is set and the source is still
     * unread; it does not save anything.
     */
    public final void saveDraftIfNeeded() {
        if (markSourceReadOnClose && originalMessage != null && !originalMessage.flagRead) {
            if (controller != null) {
                controller.setMessageRead(originalMessage.id, true);
            }
        }
    }

    /**
     * newAccountId comes from the From popup. An id that matches no account changes nothing.
     */
    public void selectFromIdentity(int newAccountId) {
        EmailAccount newAccount = findAccountById(accounts, newAccountId);
        if (newAccount != null) {
            applyAccount(accounts, newAccount);
            updateFromField();
        }
    }

    /**
     * Switches to answering inside the quoted text. A template that forbids export is applied, the
     * include box is cleared, and the quoted area is hidden, because showQuotedText only hides it
     * while inlineResponse is set. loadExisting decides whether this counts as an edit.
     */
    public void enableRespondInline(boolean loadExisting) {
        inlineResponse = true;
        // Disable editing and encryption if required.
        if (rightsTemplate != null && !rightsTemplate.mExportAllowed) {
            protectTemplate = rightsTemplate;
            updateProtectNotice();
            invalidateOptionsMenu();
        }
        setIncludeQuoted(false, loadExisting);
        showQuotedText(null, null, null, null, false);
    }


    /**
     * Rebuilds the reply or forward for the current action from the source message, with the
     * watchers off so the rewrite is not an edit. Attachments then merge: a forward, or a
     * rich-text reply, adds the source's attachments (a rich reply only those with content URIs,
     * removing others already present), while a plain reply removes them.
     */
    public final void saveMessage() {
        if (!hasSourceMessage()) {
            return;
        }
        removeTextWatchers();
        processSourceMessage(originalMessage, account);
        boolean forwardOrRich =
                isForward() || (richTextEnabled && isReplyAction());
        boolean richOnly = richTextEnabled && isReplyAction();
        if (mergeAttachmentLists(attachments,originalAttachments,forwardOrRich,richOnly)) {


            refreshAttachmentViews();
            updateSendState(true);
        }
        setupActionBar();
        addTextWatchers();
    }

    @Override
    public void setIntent(Intent intent) {
        super.setIntent(intent);
        setAction(intent.getAction());
    }

    /**
     * Counts the mailboxes of the account and passes whether any exist (its folders were synced,
     * so it can send) to setMenuEnabled.
     */
    public class DeleteAccountMessagesTask extends BackgroundExecutor<Void, Void, Boolean> {
        public DeleteAccountMessagesTask(BackgroundExecutor.Tracker  asyncTaskGroup) {
            super(asyncTaskGroup);
        }

        @Override
        public Boolean doInBackground(Void... unused) {
            // account must be set; onResume checks that before starting the task.
            return (Account2.count(MessageCompose.this, Mailbox2.CONTENT_URI,
                    "accountKey=?", new String[]{Long.toString(MessageCompose.this.account.id)}) > 0);
        }

        @Override
        public void onSuccess(Boolean hasMessages) {
            MessageCompose.this.setMenuEnabled(hasMessages);
        }
    }

    public LinearLayout attachmentsContainer;

    /**
     * Initialize the list of allowed actions
     */
    public void initAllowedActions() {
        allowedActions = new ArrayList<String>();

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

            // Locked fields are both disabled and unfocusable, and the Cc/Bcc buttons are hidden,
            // so no recipient can be added or removed.
            if (!rightsTemplate.mModifyRecipientsAllowed) {
                toField.setEnabled(false);
                toField.setFocusable(false);
                addCcBccButton.setVisibility(View.GONE);
                removeCcBccButton.setVisibility(View.GONE);
                ccField.setEnabled(false);
                ccField.setFocusable(false);
                bccField.setEnabled(false);
                bccField.setFocusable(false);
            }

            if (!rightsTemplate.mEditAllowed || !rightsTemplate.mExtractAllowed) {
                sendButton.setVisibility(View.GONE);
            }

            if (!rightsTemplate.mExtractAllowed) {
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
        if (allowedActions.size() == 0) {
            Toast.makeText(this, getString(R.string.protect_prohibited_message),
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
        // From Android 11 the picker opens without the storage permission but also without
        // external files. Earlier versions need the permission first, requested with id 5 for
        // images and 3 otherwise, so PermissionCallback knows which picker to open after the
        // answer.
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
                String title = getString(R.string.storage_permission_blocking_title);
                String message = String.format(
                        getString(R.string.storage_permission_blocking_msg),
                        getString(R.string.pim_app_name));
                startActivity(PermissionStore
                    .createRequestIntent(this,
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
        // an empty signature without an account. The editor is editable only if the HTML
        // is valid and any original message is sendable.
        if (richTextEnabled) {
            String insertedText = "<div dir=\"ltr\">" + HtmlEscaper.escape(String.valueOf(text)) + "<br><br></div>";
            String signature = "<div dir=\"auto\">" + getSignatureOrEmpty(account) + "</div>";

            String html = insertedText + signature;
            boolean canEdit = CollectionUtils.isValidHtml(html)
                    && (this.originalMessage == null || isSendable(this.originalMessage, false));
            bodyEditor.setHtml(html, canEdit);
        } else {
            // In plain mode the text goes into the subject, replacing its selection; when start
            // equals end it is inserted at the cursor.
            int start = subjectField.getSelectionStart();
            int end = subjectField.getSelectionEnd();
            Editable editable = subjectField.getEditableText();
            editable.replace(start, end, text);
        }
    }

    /**
     * null for a null list or when no account has the id.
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

    /**
     * Closes first. An outside caller is then taken to the account's screen when the compose came
     * from the widget, or when it was left by Up (wasActionPerformed false). In-app callers simply
     * return to where they were.
     */
    public final void exitCompose(boolean wasActionPerformed) {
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
     * The comparison ignores case, and accounts without an address are skipped.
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
        CalendarAttachment attachment =
                (CalendarAttachment) ((View) delButton.getTag()).getTag();
        // Removing an attachment of the source sets 0x400000 on the draft. Every remaining source
        // attachment then has 0x100 cleared and bit 4 set, which SaveDraftTask reads as a download
        // request. Each remaining original must also be in attachments, since indexOf would give
        // -1 otherwise.
        if (originalAttachments.contains(attachment)) {
            originalAttachments.remove(attachment);
            draft.flags |= 0x400000;
            for (CalendarAttachment attach : originalAttachments) {
                CalendarAttachment originalAttach = attachments.get(attachments.indexOf(attach));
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

    /**
     * Brings the rich toolbar back and hides the Format item again.
     */
    public final void resetEditor() {
        RichEditText editor = bodyEditor;
        if (editor != null) {
            editor.showActionBar();
            richTextActionsHidden = false;
            invalidateOptionsMenu();
        }
    }

    /**
     * Flips contentChanged and its badge; callers decide whether this counts as an edit.
     */
    public final void toggleMarkedImportant() {
        if (draft != null) {
            if (!contentChanged) {
                contentChanged = true;
                markImportantButton.setImageResource(DrawableIds2.ic_badge_message_compose_marked_important);
            } else {
                contentChanged = false;
                markImportantButton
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

    /**
     * Copies the screen into draft, stores it in the background, then either sends it or syncs the
     * drafts folder. The attachment list is copied at construction on the main thread, so later
     * edits do not change what this save writes.
     */
    public class SaveDraftTask extends BackgroundExecutor<Void, Void, Long> {
        public final long messageId;
        public final boolean sendRequested;
        public final Context appContext;
        public final ArrayList<CalendarAttachment> attachmentsToSave;

        public SaveDraftTask(long id, boolean sendWhenDone) {
            super(null);
            // Automated monkey runs never send; the task only saves.
            if (sendWhenDone && ActivityManager.isUserAMonkey()) {
                FileLogger.logDebug("Email", "Inhibiting send while monkey is in charge.");
                sendWhenDone = false;
            }
            messageId = id;
            sendRequested = sendWhenDone;
            appContext = MessageCompose.this.getApplicationContext();
            attachmentsToSave = new ArrayList<CalendarAttachment>(MessageCompose.this.attachments);
            // Registered at once, so a recreated screen can find it by request id until onSuccess
            // removes it.
            activeTasks.put(id, this);
        }

        @Override
        public Long doInBackground(Void... param) {
            // The draft lock keeps loading and other saves from changing the draft while it is
            // filled and written.
            synchronized (MessageCompose.this.draft) {
                if (MessageCompose.this.account == null) {
                    FileLogger.logError(LOG_TAG,
                            "Cannot save or send message - account is missing");
                    return (long) -1;
                }
                EmailMessage2 message = MessageCompose.this.draft;
                EmailAccount account = MessageCompose.this.account;
                // Update message fields
                MessageCompose.this.fillDraftMessage(message, account, attachmentsToSave.size() > 0, sendRequested);

                // Bodies longer than 400000 characters are saved to a file and only the
                // first 10000 characters stay in the database
                if ((message.html != null && message.html.length() > 400000)
                        || (message.html == null && message.text != null
                        && message.text.length() > 400000)) {
                    // Worked: a 500,000-character HTML body is written to a file, flagSavedAsFile
                    // 1 tells LoadDraftTask to read it back from there, and the database keeps
                    // characters 0 to 9,999.
                    EmailBodyStore.saveBody(MessageCompose.this, message);
                    if (message.html != null) {
                        message.flagSavedAsFile = 1;
                        message.html = message.html.substring(0, 10000);
                    } else {
                        message.flagSavedAsFile = 2;
                        message.text = message.text.substring(0, 10000);
                    }
                }
                // Same for the quoted reply/forward body
                if ((message.htmlReply != null && message.htmlReply.length() > 400000)
                        || (message.htmlReply == null && message.textReply != null
                        && message.textReply.length() > 400000)) {
                    EmailBodyStore.saveSourceBody(MessageCompose.this, message);
                    if (message.htmlReply != null) {
                        message.flagSourceSavedAsFile = 1;
                        message.htmlReply = message.htmlReply.substring(
                                0, 10000);
                    } else {
                        message.flagSourceSavedAsFile = 2;
                        message.textReply = message.textReply.substring(
                                0, 10000);
                    }
                }

                // save the message to the db
                ContentResolver resolver = MessageCompose.this.getContentResolver();
                // A stored draft is updated on its plain row when sending or when draft sync is
                // off. With sync on, the synced row is updated and a copy with syncedDraftState 0
                // goes to the updated URI. A new draft goes to the controller's saveToMailbox with
                // 3.
                if (message.isSaved()) {
                    // check for possible draft message sync based on the account settings
                    if (sendRequested || !account.isDraftSyncEnabled()) {
                        Uri uri = ContentUris.withAppendedId(EmailMessage2.CONTENT_URI,
                                message.id);
                        resolver.update(uri, message.toContentValues(), null, null);
                    } else {
                        Uri uri = ContentUris.withAppendedId(EmailMessage2.SYNCED_CONTENT_URI,
                                message.id);
                        resolver.update(uri, message.toContentValues(), null, null);

                        // Create another copy for sync
                        ContentValues syncedDraft = message.toContentValues();
                        syncedDraft.put("syncedDraftState", Integer.valueOf(0));
                        uri = ContentUris.withAppendedId(EmailMessage2.UPDATED_CONTENT_URI,
                                message.id);
                        appContext.getContentResolver()
                                .update(uri, syncedDraft, null, null);
                    }
                    // The bodies live in their own table and are updated by message id.
                    ContentValues values = new ContentValues();
                    values.put("textContent", message.text);
                    values.put("htmlContent", message.html);
                    values.put("textReply", message.textReply);
                    values.put("htmlReply", message.htmlReply);
                    values.put("introText", message.introText);
                    values.put("sourceMessageKey", Long.valueOf(message.sourceKey));
                    MessageBodies.updateBodyByMessageId(MessageCompose.this,
                            message.id, values);
                } else {
                    MessageCompose.this.controller.saveToMailbox(message, 3);
                }

                // Bit 2 is the forward bit that fillDraftMessage sets; the attachment rules below
                // depend on it.
                boolean needDownloadFirst = (message.flags & 2) != 0;
                // allowLoadAttachment needs a non-EWS account with a protocol version of 14.0 or
                // higher.
                boolean allowLoadAttachment = account.isNonEwsAccount()
                        && ExchangeUtils.parseProtocolVersion(account.protocolVersion) >= 14.0;
                boolean hasUnloadedAttachments = message.flagAttachment
                        || message.flagInlineAttachments;
                // isTravelerServer and isGseServer are decided from the account's server name.
                boolean isTravelerServer =
                        account.serverName != null
                        && account.serverName.toLowerCase().contains(
                                "lotus");
                // For such a server, a text-only source, whether stored in the database without
                // HTML or saved to a file as text, makes unloaded attachments download first.
                boolean needLoadFromOriginalMessage = false;
                EmailMessage2 original = MessageCompose.this.originalMessage;
                if (isTravelerServer && original != null) {
                    if (original.flagSavedAsFile == 0
                            && original.html == null) {
                        FileLogger.logInfo(LOG_TAG,
                                "Traveler server and the original message is a text-only message saved in DB. Unloaded attachments will have to be downloaded first.");
                        needLoadFromOriginalMessage = true;
                    } else if (original.flagSavedAsFile == 2) {
                        FileLogger.logInfo(LOG_TAG,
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
                // When loading from the source is not possible for a forward, the source's server
                // id, folder server id and search info are looked up through the body row's
                // sourceMessageKey.
                if (!allowLoadAttachment && needDownloadFirst) {
                    String[] sourceIdValues = CollectionUtils
                            .queryFirstRow(
                                    appContext,
                                    MessageBodies.CONTENT_URI,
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
                                .queryRowById(
                                        appContext,
                                        EmailMessage2.CONTENT_URI,
                                        sourceKey,
                                        "syncServerId",
                                        "mailboxKey",
                                        "protocolSearchInfo");
                        if (syncServerIdValues != null) {
                            syncServerId = syncServerIdValues[0];
                            long mailboxId = Long.parseLong(syncServerIdValues[1]);
                            sourceFolderSearchId = syncServerIdValues[2];
                            String[] folderIdValues = CollectionUtils
                                    .queryRowById(
                                            appContext,
                                            Mailbox2.CONTENT_URI,
                                            mailboxId,
                                            "serverId");
                            if (folderIdValues != null) {
                                sourceFolderServerId = folderIdValues[0];
                            }
                        }
                    }
                }
                boolean needWaitLoadAttachment = false;
                for (CalendarAttachment attachment
                        : attachmentsToSave) {
                    if (attachment.contentUri == null
                            && (attachment.contentBytes == null || attachment.contentBytes.length == 0)) {
                        int flags = attachment.flags;
                        // An attachment without content is marked for download (bit 4) when it
                        // lacks flag 0x400 and either lacks 0x100 or one of the listed server or
                        // quoting conditions holds. needWaitLoadAttachment then shows a notice on
                        // send.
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
                            needWaitLoadAttachment = true;
                        }
                    }

                    // New attachments are stored under this message. A saved attachment of another
                    // message gets a copy under this one, flagged 0x1000 when S/MIME is off and
                    // its location is set; with S/MIME on, an own attachment loses 0x1000.
                    if (!attachment.isSaved()) {
                        // This is a new attachment. (Save off the DB row id)
                        attachment.messageKey = message.id;
                        attachment.save(MessageCompose.this);
                    } else if (attachment.messageKey != message.id) {
                        // The attachment belongs to another message: save a copy for this one
                        attachment.messageKey = message.id;
                        boolean isCalendarIntent = TextUtils.isEmpty(attachment.location);
                        if (!(MessageCompose.this.smimeEncrypt || MessageCompose.this.smimeSign) && !isCalendarIntent) {
                            attachment.flags |= 0x1000;
                        }
                        ContentValues attachmentValues = attachment.toContentValues();
                        attachmentValues.put("flags", Integer.valueOf(attachment.flags));
                        attachmentValues.put("messageKey", Long.valueOf(message.id));
                        MessageCompose.this.getContentResolver().insert(CalendarAttachment.CONTENT_URI,
                                attachmentValues);
                    } else if ((MessageCompose.this.smimeEncrypt || MessageCompose.this.smimeSign)) {
                        int flag = attachment.flags;
                        if ((flag & 0x1000) != 0) {
                            attachment.flags = flag & ~0x1000;
                            ContentValues attachmentValues = attachment.toContentValues();
                            attachmentValues.put("flags", Integer.valueOf(attachment.flags));
                            MessageCompose.this.getContentResolver().update(
                                    ContentUris.withAppendedId(CalendarAttachment.CONTENT_URI, attachment.id),
                                    attachmentValues, null, null);
                        }
                    }
                }
                // Cleared once the rows are written, before any send or sync starts.
                MessageCompose.this.draftNeedsSaving = false;
                if (sendRequested) {
                    if (needWaitLoadAttachment) {
                        CollectionUtils.showToast(MessageCompose.this,
                                R.string.message_view_attachment_background_load);
                    }
                    // The send is handed to the controller, and recent recipients are remembered
                    // from all three fields.
                    MessageCompose.this.controller.sendMessage(message);
                    // remember the addresses from the recipient fields
                    ArrayList<CharSequence> recipients = new ArrayList<CharSequence>();
                    recipients.add(MessageCompose.this.toField.getText());
                    recipients.add(MessageCompose.this.bccField.getText());
                    recipients.add(MessageCompose.this.ccField.getText());
                    new RecentRecipients(appContext).save(recipients);

                } else if (account.isDraftSyncEnabled()) {
                    // A saved draft triggers a sync of its mailbox when draft sync is on.
                    MessageCompose.this.controller.syncMailbox(
                            message.mailboxKey,
                            message.accountKey, true);
                }
                // Returns the db id of the saved message
                return message.id;
            }
        }

        @Override
        public void onSuccess(Long result) {
            activeTasks.remove(Long.valueOf(messageId));
            if (!sendRequested) {
                if (shouldNotifySaved()) {
                    Toast.makeText(appContext, R.string.message_saved_toast, Toast.LENGTH_LONG).show();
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
                    && !MessageCompose.this.pickingAttachment;
        }
    }


    /** The content change observer. */
    public ContentChangeObserver contentChangeObserver;

    /**
     * The Enum DialogType.
     */
    public static class ComposeDialogFragment extends DialogFragment {

        /**
         * The Enum DialogType.
         */
        public enum DialogType {

            /** The type prompt. */
            TYPE_PROMPT,
            /** The type progress. */
            TYPE_PROGRESS;

            /**
             * Gets all DialogTypes in a typed array.
             *
             * @return All DialogTypes
             */
            public static DialogType[] getAll() {
                return new DialogType[] { TYPE_PROMPT, TYPE_PROGRESS }; //NOSONAR
            }
        }

        /**
         * Create an instance of the dialog fragment.
         *
         * @param type  The Dialog Type
         * @param draft Whether this is a message draft
         * @return Instantiated Dialog Fragment
         */
        public static ComposeDialogFragment newInstance(final DialogType type, final boolean draft) {
            final Bundle args = new Bundle();
            // The type is stored as its ordinal and read back with values()[ordinal], so the order
            // of the enum constants must not change.
            args.putInt("ARG_TYPE", type.ordinal());
            args.putBoolean("ARG_DRAFT", draft);
            final ComposeDialogFragment fragment = new ComposeDialogFragment();
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {

            final DialogType type = DialogType.values()[getArguments().getInt("ARG_TYPE")];
            final boolean draft = getArguments().getBoolean("ARG_DRAFT");
            switch (type) {
            case TYPE_PROMPT:
                // Yes, with a network, shows the progress dialog and asks the controller for the
                // full draft or source, setting the fetch flag that the observers and download
                // checks read. Without a network, a draft closes the screen. No closes the screen
                // only for a draft.
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.message_compose_download_full_message_title);
                builder.setMessage(draft ? R.string.draft_viewer_full_message_needed : R.string.message_compose_download_full_message_text);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        try {
                            dialog.dismiss();
                            final MessageCompose activity = ((MessageCompose) getActivity());
                            if (activity != null && activity.controller != null) {
                                if (NetworkUtils.isNetworkAvailable(activity, false)) {
                                    activity.updateSendState(false);
                                    ComposeDialogFragment.newInstance(DialogType.TYPE_PROGRESS, draft).show(activity.getSupportFragmentManager(), //NOSONAR
                                            "ProgressDialog"); //NOSONAR
                                    if (draft) {
                                        if (activity.draft != null) {
                                            activity.draftFetchInProgress = true;
                                            activity.controller.loadFullMessage(activity.draft.id, true);
                                        }
                                    } else {
                                        if (activity.originalMessage != null) {
                                            activity.sourceFetchInProgress = true;
                                            activity.controller.loadFullMessage(activity.originalMessage.id, false);
                                        }
                                    }
                                } else {
                                    Toast.makeText(activity, R.string.message_view_downloading_failed, Toast.LENGTH_SHORT).show();
                                    if (draft) {
                                        activity.updateSendState(false);
                                        activity.finish();
                                    }
                                }
                            }
                        } catch (final Exception e) {
                            FileLogger.logError(TAG, e);
                        }
                    }
                });
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {

                        if (draft) {
                            final MessageCompose activity = ((MessageCompose) getActivity());
                            if (activity != null) {
                                activity.updateSendState(false);
                                activity.finish();
                            }
                        }
                    }
                }).create();
                return builder.create();
            case TYPE_PROGRESS:
                final ProgressDialog progress = new ProgressDialog(getActivity());
                progress.setIndeterminate(true);
                progress.setMessage(getActivity().getString(R.string.message_view_downloading_full_message));
                return progress;
            default:
                return null;
            }
        }

        @Override
        public void onCancel(final DialogInterface dialog) {
            // Canceling the progress dialog stops waiting for both fetches, and for a draft the
            // screen closes.
            final DialogType type = DialogType.values()[getArguments().getInt("ARG_TYPE")];
            final boolean draft = getArguments().getBoolean("ARG_DRAFT");
            final MessageCompose activity = ((MessageCompose) getActivity());
            if (activity != null) {
                if (type == DialogType.TYPE_PROGRESS) {
                    activity.sourceFetchInProgress = false;
                    activity.draftFetchInProgress = false;

                }
                if (draft) {
                    activity.updateSendState(false);
                    activity.finish();
                }

            }
        }
    }

    /**
     * The Class LoadDraftTask.
     */
    public class LoadDraftTask extends BackgroundExecutor<Void, Void, Object[]> {

        /**
         * The callback.
         */
        public final DraftLoadCallback callback;

        /**
         * The draft id.
         */
        public long draftId;

        /**
         * The message id task.
         */
        public final SaveDraftTask messageIdTask;

        /**
         * Instantiates a new load draft task.
         *
         * @param draftId       the draft id
         * @param messageIdTask the message id task
         * @param callback      the callback
         */
        public LoadDraftTask(final long draftId, final SaveDraftTask messageIdTask, final DraftLoadCallback callback) {
            super(MessageCompose.this.asyncTaskGroup);

            this.draftId = draftId;
            this.messageIdTask = messageIdTask;
            this.callback = callback;
        }

        /**
         * Runs off the main thread. It waits for a pending save's id if needed, then reads the
         * message, its account, all accounts and the bodies; bodies stored as files (1 HTML, 2
         * text) are replaced by the file content. Any failure returns null, which onPostExecute
         * reports through onLoadFailed.
         */
        @Override
        public Object[] doInBackground(final Void... params) {
            long messageId = 0;
            try {
                messageId = awaitMessageId();
            } catch (final InterruptedException e) {
                FileLogger.logError("Email", "Unable to load draft message since existing save task failed: " + e);
                return null;
            } catch (final ExecutionException e) {
                FileLogger.logError("Email", "Unable to load draft message since existing save task failed: " + e);
                return null;
            }

            final EmailMessage2 message = EmailMessage2.getMessageById(MessageCompose.this, messageId);
            if (message == null) {
                return null;
            }
            final long accountKey = message.accountKey;
            final List<EmailAccount> _accounts = EmailAccount.getAllAccounts(MessageCompose.this);
            final EmailAccount _account = MessageCompose.this.findAccountById(_accounts, accountKey);
            MessageBodies bodies;
            try {
                bodies = MessageBodies.load(MessageCompose.this, message.id);
                // Body saved as a file: 0 = not, 1 = html, 2 = text
                if (message.flagSavedAsFile != 0) {
                    final String text = EmailBodyStore.readBodyFromFile(MessageCompose.this, message);
                    if (message.flagSavedAsFile == 1) {
                        bodies.html = text;
                    } else if (message.flagSavedAsFile == 2) {
                        bodies.text = text;
                    }
                }
                if (message.flagSourceSavedAsFile != 0) {
                    final String html = EmailBodyStore.readSourceBodyFromFile(MessageCompose.this, message);
                    if (message.flagSourceSavedAsFile == 1) {
                        bodies.htmlReply = html;
                    } else if (message.flagSourceSavedAsFile == 2) {
                        bodies.textReply = html;
                    }
                }
            } catch (final RuntimeException e) {
                FileLogger.logDebug("Email", "Exception while loading message body: " + e);
                return null;
            } catch (final IOException e) {
                FileLogger.logError("Email", e, "Exception while loading message body");
                return null;
            }
            // Four items in a fixed order; onPostExecute checks the length before casting them.
            return new Object[] { message, bodies, _account, _accounts };
        }

        /**
         * Await message id.
         *
         * @return the long
         * @throws InterruptedException the interrupted exception
         * @throws ExecutionException   the execution exception
         */
        public final long awaitMessageId() throws InterruptedException, ExecutionException {
            // Only when no id is known, such as after recreation during a save: it blocks until
            // that save finishes and uses the id it returns.
            if (draftId == -1 && messageIdTask != null) {
                draftId = messageIdTask.get();
            }
            return draftId;
        }

        @Override
        public void onPostExecute(final Object[] result) {
            if (result == null || result.length != 4) {
                callback.onLoadFailed();
            } else {
                final EmailMessage2 message = (EmailMessage2) result[0];
                final MessageBodies bodies = (MessageBodies) result[1];
                final EmailAccount _account = (EmailAccount) result[2];
                final List<EmailAccount> _accounts = (List<EmailAccount>) result[3];
                // The account is applied before the callback, so that filling the fields sees the
                // right signature and Bcc-self address.
                if (message != null && bodies != null && _account != null) {
                    MessageCompose.this.applyAccount(_accounts, _account);

                    // Only a callback that finished loading marks the state loaded; a deferred one
                    // returns false and runs again later.
                    if (callback.onDraftLoaded(message, bodies)) {
                        MessageCompose.this.setStateLoaded(true);
                        MessageCompose.this.resetCcBccVisibility();
                    }
                } else {
                    callback.onLoadFailed();
                }
            }
        }
    }

    /**
     * The Class ActionSpinnerAdapter.
     */
    public class ActionSpinnerAdapter extends ArrayAdapter<String> {

        /**
         * Instantiates a new action spinner adapter.
         *
         * @param context the context
         */
        public ActionSpinnerAdapter(final Context context) {
            // Backed directly by allowedActions, so that list must be non-null when setupActionBar
            // creates the adapter.
            super(context, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1, allowedActions);
        }

        /**
         * Gets the action at.
         *
         * @param index the index
         * @return the action at
         */
        public String getActionAt(final int index) {
            return allowedActions.get(index);
        }

        /**
         * Gets the position of a certain action.
         *
         * @param action The action to search
         * @return The index of the action if it exists or -1
         */
        public int positionOf(final String action) {
            return allowedActions.indexOf(action);
        }

        /**
         * Gets the action label for display in the spinner.
         *
         * @param position Index of item to check
         * @return The action label
         */
        public final String getActionLabel(final int position) {
            final String action = allowedActions.get(position);
            if ("com.zalrenex.maas360.email.intent.action.REPLY".equals(action)) {
                return getContext().getString(R.string.reply_action);
            } else if ("com.zalrenex.maas360.email.intent.action.REPLY_ALL".equals(action)) {
                return getContext().getString(R.string.reply_all_action);
            } else if ("com.zalrenex.maas360.email.intent.action.FORWARD".equals(action)) {
                return getContext().getString(R.string.forward_action);
            }

            // Only the three reply and forward actions have labels; any other entry throws.
            throw new IllegalArgumentException("Invalid action type for spinner");
        }

        /* (non-Javadoc)
         * @see android.widget.ArrayAdapter#getDropDownView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
            final View view = super.getDropDownView(position, convertView, parent);
            final TextView tv = (TextView) view.findViewById(android.R.id.text1);
            tv.setText(getActionLabel(position));

            return view;
        }

        /* (non-Javadoc)
         * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            final View view = super.getView(position, convertView, parent);
            final TextView tv = (TextView) view.findViewById(android.R.id.text1);
            tv.setText(getActionLabel(position));

            return view;
        }
    }

    /**
     * The Class PermissionCallback.
     */
    public class PermissionCallback implements PermissionResultListener {

        @Override
        public void onPermissionGranted(final Context context, final TransferPacket packet) {
            FileLogger.logInfo(TAG, "Granted READ_EXTERNAL_STORAGE permission");
            // The request id comes back as the packet version: 3 and 5 reopen the picker for any
            // file or for images, and 4 retries the incoming intent. On denial the picker still
            // opens, but without external files.
            if (3 == packet.getVersion() || 5 == packet.getVersion()) {
                final String mimeType = (5 == packet.getVersion()) ? "image/*" : null;
                MessageCompose.this.launchAttachmentPicker(true, mimeType);
            } else if (4 == packet.getVersion()) {
                final Intent intent = MessageCompose.this.getIntent();
                MessageCompose.this.handleIncomingIntent(intent);
            }
        }

        @Override
        public void onPermissionDenied(final Context context, final TransferPacket packet, final boolean neverAsk) {
            FileLogger.logInfo(TAG, "Denied READ_EXTERNAL_STORAGE permission");
            if (3 == packet.getVersion() || 5 == packet.getVersion()) {
                final String mimeType = (5 == packet.getVersion()) ? "image/*" : null;
                MessageCompose.this.launchAttachmentPicker(false, mimeType);
                Toast.makeText(context, context.getString(R.string.more_options), Toast.LENGTH_LONG).show();
            } else if (4 == packet.getVersion()) {
                Toast.makeText(context, context.getString(R.string.attachment_read_permission), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The Class SmimeSettingsDialogFragment.
     */
    public static class SmimeSettingsDialogFragment extends DialogFragment {

        /**
         * Create an instance of the dialog fragment.
         *
         * @param settings The S/MIME settings
         * @param encrypt  Whether encryption is selected
         * @param sign     Whether signing is selected
         * @return Instantiated Dialog Fragment
         */
        public static SmimeSettingsDialogFragment newInstance(final SMIMESettingsInfo settings, final boolean encrypt, final boolean sign) {
            final Bundle args = new Bundle();
            args.putParcelable("ARG_SMIME_SETTINGS", settings);
            args.putBoolean("ARG_SMIME_ENCRYPT", encrypt);
            args.putBoolean("ARG_SMIME_SIGN", sign);
            final SmimeSettingsDialogFragment fragment = new SmimeSettingsDialogFragment();
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            final SMIMESettingsInfo settings = (SMIMESettingsInfo) getArguments().getParcelable("ARG_SMIME_SETTINGS");
            final boolean encrypt = getArguments().getBoolean("ARG_SMIME_ENCRYPT");
            final boolean sign = getArguments().getBoolean("ARG_SMIME_SIGN");
            final View view = getActivity().getLayoutInflater().inflate(R.layout.smime_dialog, null);
            final CheckBox encryptBox = (CheckBox) view.findViewById(ResourceIds3.smime_encrypt);
            encryptBox.setChecked(encrypt);
            // Encrypt can be changed only when policy allows customization; sign also needs the
            // always-sign policy to be off.
            encryptBox.setEnabled(settings.mPolicyAllowCustomization);
            final CheckBox signBox = (CheckBox) view.findViewById(ResourceIds3.smime_sign);
            signBox.setChecked(sign);
            signBox.setEnabled(!settings.mPolicyAlwaysSign && settings.mPolicyAllowCustomization);
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.smime_mail_settings);
            builder.setView(view);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    try {
                        dialog.dismiss();
                        final MessageCompose activity = ((MessageCompose) getActivity());
                        if (activity != null) {
                            // OK copies both boxes back, marks the message unsaved, and refreshes
                            // the recipient marks and the menu.
                            activity.smimeEncrypt = encryptBox.isChecked();
                            activity.smimeSign = signBox.isChecked();
                            activity.updateSendState(true);
                            activity.refreshSmimeState();
                        }
                    } catch (final Exception e) {
                        FileLogger.logError(TAG, e);
                    }
                }
            });
            return builder.create();
        }
    }
}
