package com.zalrenex.maas360.email.activity;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.zalrenex.maas360.android.richtexteditor.RichEditText;
import com.zalrenex.maas360.androidinternal.android.ex.chips.RecipientEditTextView;
import com.zalrenex.maas360.email.Controller;
import com.zalrenex.maas360.emailcommon.adrms.RightsManagementTemplate;
import com.zalrenex.maas360.emailcommon.smime.SMIMESettingsInfo;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import unnamed.MenuResourceIds;
import unnamed.FileLogger;
import unnamed.SdkActivity;
import unnamed.RecipientAdapter;
import unnamed.ResourceIds3;
import unnamed.ThrottledNotifier;
import unnamed.AppStatus;
import unnamed.CollectionUtils;
import unnamed.StringRes;
import unnamed.RecipientCursorAdapter;
import unnamed.ContentTable;
import unnamed.BackgroundExecutor;
import unnamed.ContactPair;
import unnamed.DrawableIds2;
import unnamed.Account2;
import unnamed.HtmlEscaper;
import unnamed.EmailAccount;
import unnamed.SmimeSearchDialog;
import unnamed.AccountPreferences2;
import unnamed.ReplaceAttachmentDialogFragment;
import unnamed.AttachmentUtils;
import unnamed.ExchangeUtils;

@SuppressLint("InlinedApi")
public class MessageCompose extends SdkActivity
        implements View.OnClickListener, ConfirmDiscardDialog.Callback, QuickTextDialog.Callback,
        ProtectTemplateDialog.TemplateSelectionListener, SmimeSearchDialog.SearchResultListener,
        View.OnFocusChangeListener, RecipientEditTextView.m, RichEditText.s, RichEditText.r, RichEditText.p {

    private static final String LOG_TAG = "Email";

    /**
     * These must stay distinct from REQUEST_CODE_ADD_ATTACHMENT, since onActivityResult dispatches
     * on the request code.
     */
    private static final int CONTACT_PICKER_TO = 6;
    private static final int CONTACT_PICKER_CC = 7;
    private static final int CONTACT_PICKER_BCC = 8;

    private static final int REQUEST_CODE_ADD_ATTACHMENT = 1;

    protected static final String PICK_ATTACHMENT_DIALOG_VISIBLE
            = "PICK_ATTACHMENT_DIALOG_VISIBLE";

    protected static final String PICK_ATTACHMENT_DIALOG_MIME_TYPE
            = "PICK_ATTACHMENT_DIALOG_MIME_TYPE";

    public static final String TAG;
    public static final Pattern ADDRESS_PATTERN;
    public static long sLastUpdateTime;

    public boolean sourceFetchInProgress;
    public RightsManagementTemplate rightsTemplate;
    public boolean sourceFetchDialogShown;
    public boolean smimeEncrypt;
    public boolean draftFetchInProgress;
    public boolean smimeSign;
    public boolean draftFetchDialogShown;
    public boolean smimeDefaultsLoaded;
    public SMIMESettingsInfo smimeSettings;
    public boolean protectTemplateChanged;
    public String action;
    public ArrayList<String> allowedActions;
    public ImageView addCcBccButton;
    public ImageView addCcIcon;
    public MultiAutoCompleteTextView toField;
    public ImageView bccContactIcon;
    public MultiAutoCompleteTextView ccField;
    public ImageView attachIcon;
    public MultiAutoCompleteTextView bccField;
    public ImageView bccFieldIcon;
    public LinearLayout fromContainer;
    public TextView ccBccLabel;
    public CcBccView ccBccView;
    public EditText subjectField;
    public EditText plainBodyField;
    public MaaS360SSORichEditText bodyEditor;
    public View attachmentDivider;
    public List<EmailAccount> accounts;
    public ViewGroup attachmentContainer2;
    public ImageView attachmentButton;
    public View bodyContainer;
    public Button sendButton;
    public WebView quotedTextView;
    public TextView headerText;
    public boolean markSourceReadOnClose;
    public Controller controller;
    public boolean isSaved;
    public boolean smsEnabled;
    public Uri cameraCaptureUri;
    public ArrayList<String> policyBlockedAttachments;
    public boolean policyBlockedDialogVisible;
    public boolean richTextEnabled;
    public ArrayList<Account2.CalendarAttachment> attachments2;
    public boolean richTextActionsHidden;
    public RecipientAdapter attachmentDialog;
    public RecipientAdapter ccAdapter;
    public RecipientAdapter bccAdapter;
    public Account2.EmailMessage2 originalMessage;
    public EmailAccount account;
    public ContentChangeObserver sourceObserver;
    public boolean inlineResponse;
    public ContentChangeObserver draftObserver;
    public RightsManagementTemplate protectTemplate;
    public boolean initialized = false;
    public boolean contentChanged = false;
    public long accountId = -1L;
    public Account2.EmailMessage2 draft = new Account2.EmailMessage2();
    public final ArrayList<Account2.CalendarAttachment> attachments = new ArrayList<Account2.CalendarAttachment>();
    public ArrayList<Account2.CalendarAttachment> originalAttachments = new ArrayList<Account2.CalendarAttachment>();
    public boolean flagB = false;
    public boolean pickingInlineImage = false;
    public Boolean autoSave = Boolean.TRUE;
    public final BackgroundExecutor.Tracker asyncTaskGroup = new BackgroundExecutor.Tracker();
    public boolean attachmentDialogVisible = false;
    public String attachmentDialogMimeType = null;
    /**
     * Every rich editor change re-evaluates the send state.
     */
    public final RichEditText.q editorWatcher = new RichEditText.q() {
        @Override
        public void a() {
            updateSendState(true);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Contact-picker codes 6 to 8 have no return after this block, so control goes on to the
        // request-code check below.
        if ((CONTACT_PICKER_TO == requestCode || CONTACT_PICKER_CC == requestCode || CONTACT_PICKER_BCC == requestCode) && RESULT_OK == resultCode) {
            MultiAutoCompleteTextView view = getRecipientView(requestCode);
            String result2 = result.getStringExtra("key_email_list");
            ContactPair[] contactPair = ContactPair.parse(result2);
            Set<String> addressSet = new HashSet<String>();
            String currentEmails = view.getText().toString();
            for (ContactPair email : contactPair) {
                // The duplicate test is a substring match against the whole field text, and the
                // set also collapses repeats within the picked list.
                if (currentEmails == null || !currentEmails.contains(email.toString())) {
                    addressSet.add(email.toString());
                } else {
                    FileLogger.logDebug(LOG_TAG, "Dropped duplicate address: " + email
                            + " because it's already in the text field. Current field text is: " + currentEmails);

                }
            }

            if (addressSet.size() > 0) {
                String email1 = view.getText().toString();
                // A comma goes in only when the field has text not already ending in a comma or
                // space, so the new addresses don't merge with the last one.
                if (email1 != null && email1.length() > 0 && !email1.endsWith(",") && !email1.endsWith(" ")) {
                    view.append(",");
                    ((RecipientEditTextView) view).C();
                }
                if (result2 != null) {
                    appendStringArray(view, addressSet.toArray(new String[addressSet.size()]));
                }

            }
        }
        if (requestCode != REQUEST_CODE_ADD_ATTACHMENT) {
            FileLogger.logWarning(LOG_TAG, "Got unexpected request code: " + requestCode);
            return;
        }
        // Read before the two flags below are cleared, so the inline-or-regular choice survives
        // the reset; the flags are cleared even when the pick is cancelled, so no pending
        // inline-image state outlives this result.
        final boolean addingInlineAttachment =
                (pickingInlineImage && bodyEditor != null);
        flagB = false;
        pickingInlineImage = false;
        final int inlineAttachmentMaxSize =
                addingInlineAttachment ? AttachmentUtils.getInlineImageMaxSize(getApplicationContext())
                        : AttachmentUtils.getAttachmentMaxSize(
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
                // EXTRA_STREAM may hold one Uri or a list of them. For a list, attached ends up
                // holding the result of the last item only.
                Object extra = result.getExtras().get(Intent.EXTRA_STREAM);
                if (extra instanceof Uri) {
                    contentUri = (Uri) extra;
                    attached = importAttachment(contentUri, inlineAttachmentMaxSize,
                            addingInlineAttachment);
                } else if (extra instanceof ArrayList<?>) {
                    ArrayList<Uri> aattached = (ArrayList<Uri>) extra;
                    for (Uri contentUris : aattached) {
                        attached = importAttachment(contentUris, inlineAttachmentMaxSize,
                                addingInlineAttachment);
                    }
                }
            } else if (result.getClipData() != null && result.getClipData().getItemCount() > 0) {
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
            // When attachments2 holds entries after the import, the replace dialog is shown with
            // the same size limit, and the result counts as attached so the send state is
            // refreshed.
            if (attachments2 != null && !attachments2.isEmpty() ) {
                ReplaceAttachmentDialogFragment.showDialog(getSupportFragmentManager()
                        , attachments2, addingInlineAttachment, inlineAttachmentMaxSize);
                attached = true;
            }
        } catch (Exception e) {
            FileLogger.logError(LOG_TAG, e, "Exception when adding attachment");
            CollectionUtils.showToast(this, StringRes.error_adding_attachment);
        }

        // Cleared on every path that gets past the result-code check, including a failed import.
        cameraCaptureUri = null;
        if (attached) {
            updateSendState(true);
        }

    }


    /**
     * Leaving goes through exitCompose instead of super.onBackPressed().
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        exitCompose(true);
    }

    @Override
    public void onClick(View view) {
        // Ids shared with menu items go through handleMenuItem first and are not handled again
        // below.
        if (handleMenuItem(view.getId())) {
            return;
        }
        if (view.getId() == ResourceIds3.remove_attachment) {
            removeAttachment(view);
        } else if (view.getId() == ResourceIds3.attachments_collapsed) {
            // The expander icon shows what the next tap will do, so it is the reverse of the
            // current state.
            if (attachmentContainer2.getVisibility() == View.VISIBLE) {
                attachmentButton.setImageResource(DrawableIds2.expander_open_holo_light);
                attachmentContainer2.setVisibility(View.GONE);
                attachmentDivider.setVisibility(View.GONE);
            } else {
                attachmentButton.setImageResource( DrawableIds2.expander_close_holo_light);
                attachmentContainer2.setVisibility(View.VISIBLE);
                attachmentDivider.setVisibility(View.VISIBLE);
            }
        }  else if (view.getId() == ResourceIds3.from_content) {
            // The picker opens only with more than one account. Each item id is the account id
            // cast to int, so an id outside the int range arrives truncated in selectFromIdentity.
            if (accounts != null) {
                if (accounts.size() > 1) {
                    PopupMenu popupMenu = new PopupMenu(this, fromContainer);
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
        // The focused test applies only to subject and plain body; the rich body matches on both
        // gaining and losing focus. The Cc and Bcc rows stay shown only while one of them holds
        // text.
        if ((focused && (id == ResourceIds3.subject || id == ResourceIds3.body_text)) || id == ResourceIds3.rich_body_text) {
            boolean currentShown = !TextUtils.isEmpty(ccField.getText()) || !TextUtils.isEmpty(bccField.getText());
            ccBccView.setVisibilities(false, currentShown, currentShown);
            addCcBccButton.setVisibility(currentShown ? View.GONE : View.VISIBLE);
            addCcIcon.setVisibility(currentShown ? View.VISIBLE : View.GONE);
        }
        // The icon paired with each recipient field is visible only while that field has focus.
        if (id == ResourceIds3.to) {
            if (focused) {
                bccContactIcon.setVisibility(View.VISIBLE);
            } else {
                bccContactIcon.setVisibility(View.GONE);
            }
        } else if (id == ResourceIds3.cc) {
            if (focused) {
                attachIcon.setVisibility(View.VISIBLE);
            } else {
                attachIcon.setVisibility(View.GONE);
            }
        } else if (id == ResourceIds3.bcc) {
            if (focused) {
                bccFieldIcon.setVisibility(View.VISIBLE);
            } else {
                bccFieldIcon.setVisibility(View.GONE);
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
        // The save item is enabled only when isSaved is set, and its icon switches to match.
        menu.findItem(ResourceIds3.save)
                .setEnabled(isSaved)
                .setIcon(isSaved ? DrawableIds2.ic_menu_save : DrawableIds2.ic_menu_save_disable);
        menu.findItem(ResourceIds3.format)
                .setVisible(richTextActionsHidden);
        final MenuItem showQuick = menu.findItem(ResourceIds3.show_quick_text_list_dialog);
        showQuick.setVisible(autoSave);
        showQuick.setEnabled(autoSave);
        // Hide protect for non-Exchange accounts or for an inline response whose template forbids export.
        final boolean enableProtect = ExchangeUtils.isExchangeAccount(account)
                && !(inlineResponse && (rightsTemplate != null && !rightsTemplate.mExportAllowed));
        menu.findItem(ResourceIds3.protect)
                .setVisible(enableProtect);
        // Visible only when the policy is enabled and also allows customization; smimeSettings is
        // read whenever account is non-null.
        menu.findItem(ResourceIds3.smime_settings)
                .setVisible(account != null && smimeSettings.mPolicyEnabled && smimeSettings.mPolicyAllowCustomization);
        return true;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Watchers stay off while the framework restores the field text, so restored text is not
        // taken as a user edit.
        removeTextWatchers();
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.getBoolean("com.zalrenex.maas360.email.activity.MessageCompose.ccShown")) {
            showCcBcc();
        }
        bodyContainer.setVisibility(savedInstanceState.getBoolean(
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
        // A field is emptied only when a list was saved for it. The addresses are then appended
        // 150 ms later on the main looper, after this method and the rest of the restore have
        // returned, and focus is restored in the same pass.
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
                MessageCompose.appendAddresses(MessageCompose.getToField(MessageCompose.this), toRecipients);
                MessageCompose.appendAddresses(MessageCompose.getCcField(MessageCompose.this), ccRecipients);
                MessageCompose.appendAddresses(MessageCompose.getBccField(MessageCompose.this), bccRecipients);
                // Focus is restored only for a real saved id whose view still exists.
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
        // When the welcome flow is needed, this activity finishes and the account check is
        // skipped.
        if (AppStatus.needsWelcome()) {
            Welcome.start(this);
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
        // -1 means the draft was never saved, so no id is stored.
        if (draft.id != -1L) {
            outState.putLong("com.zalrenex.maas360.email.activity.MessageCompose.draftId", draft.id);
        }
        outState.putBoolean("com.zalrenex.maas360.email.activity.MessageCompose.ccShown",
                ccBccView.isCcShown() || ccBccView.isBccShown());
        outState.putBoolean("com.zalrenex.maas360.email.activity.MessageCompose.quotedTextShown",
                bodyContainer.getVisibility() == View.VISIBLE);
        outState.putBoolean("com.zalrenex.maas360.email.activity.MessageCompose.respondInline", inlineResponse);
        outState.putString("com.zalrenex.maas360.email.activity.MessageCompose.action", action);
        outState.putStringArrayList("com.zalrenex.maas360.email.activity.MessageCompose.allowedActions",
                allowedActions);
        outState.putParcelable("CAMERA_IMAGE_CAPTURE_URI", cameraCaptureUri);
        outState.putLong("com.zalrenex.maas360.email.activity.MessageCompose.requestId", accountId);
        // The focused view is looked up from the content root; NO_ID means nothing had focus, and
        // restore then skips refocusing.
        final View focus = ((ViewGroup) findViewById(android.R.id.content)).findFocus();
        outState.putInt("com.zalrenex.maas360.email.activity.MessageCompose.focussedField",
                (focus != null) ? focus.getId() : View.NO_ID);
        // Recipients are saved as arrays and rebuilt in onRestoreInstanceState rather than left to
        // the view's own saved text.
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
        // Rich editor state is saved only while rich text is enabled and the editor exists.
        if (richTextEnabled && bodyEditor != null) {
            bodyEditor.j0(outState);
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
        String bodyText = null;
        richTextEnabled = AccountPreferences2.get(this).isRichTextEnabled();
        // The editor is switched to match the preference on every start. Plain text goes through
        // HtmlEscaper before it is loaded into the rich editor, which takes HTML; going back,
        // Html.fromHtml turns the editor's HTML into plain text and drops the markup.
        if (richTextEnabled && plainBodyField.getVisibility() == View.VISIBLE) {
            // switch to rich editor
            bodyText = plainBodyField.getText().toString();
            bodyText = HtmlEscaper.escape(bodyText);
            plainBodyField.setVisibility(View.GONE);
            bodyEditor.setVisibility(View.VISIBLE);
            bodyEditor.setHint(getString(StringRes.body_hint));
            bodyEditor.k0(bodyText, false);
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
        // Only positive ids are deleted; -1 marks a draft that was never stored.
        if(draft.id > 0) {
            controller.deleteMessage(draft.id);
        }
        CollectionUtils.showToast(this, StringRes.message_discarded_toast);
        updateSendState(false);
        saveDraftIfNeeded();
        finish();
    }

    @Override
    public void callSuperOnDestroy() {
        super.callSuperOnDestroy();
        // Cleanup
        ((ViewGroup) quotedTextView.getParent()).removeView(quotedTextView);
        quotedTextView.destroy();
        quotedTextView = null;
        // Pending background tasks are cancelled, so their callbacks do not run against torn-down
        // views.
        asyncTaskGroup.cancelAll();
        if (attachmentDialog != null) {
            if (attachmentDialog instanceof RecipientCursorAdapter) {
                ((RecipientCursorAdapter) attachmentDialog).release();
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

    /**
     * Counts every address in to, cc and bcc, taking the display name from the first one found in
     * that order. For example, two addresses in to and one in cc give a count of 3, so the result
     * is the formatted string with the first name and 2.
     */
    public final String formatDisplayName(String to, String cc, String bcc) {
        String[] addresses = new String[]{to, cc, bcc };
        int count = 0;
        ContactPair firstSender = null;
        for (String address : addresses) {
            final ContactPair[] senders = ContactPair.parse(address);
            count += senders.length;
            if (firstSender == null && senders.length > 0) {
                firstSender = senders[0];
            }
        }
        // No addresses gives an empty string; past this point count is above zero, so firstSender
        // is set.
        if (count == 0) {
            return "";
        }
        String displayName = firstSender.getDisplayName();
        if (count == 1) {
            return displayName;
        } else {
            return getString(StringRes.message_compose_display_name, displayName, (count - 1));
        }
    }

    /**
     * Matches an exact entry or any subdomain of it: "mail.example.com" matches "example.com"
     * through ".example.com", but "badexample.com" does not. The match is case-sensitive, and
     * address must not be null.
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
     * Marks the source message read only when marking on close was requested and it is still
     * unread; without a controller nothing happens.
     */
    public final void saveDraftIfNeeded() {
        if (markSourceReadOnClose && originalMessage != null && !originalMessage.flagRead) {
            if (controller != null) {
                controller.setMessageRead(originalMessage.id, true);
            }
        }
    }

    /**
     * An id that matches no account leaves the current account unchanged.
     */
    public void selectFromIdentity(int newAccountId) {
        EmailAccount newAccount = findAccountById(accounts, newAccountId);
        if (newAccount != null) {
            applyAccount(accounts, newAccount);
            updateFromField();
        }
    }

    /**
     * When the rights template forbids export, it becomes the protect template and the menu is
     * rebuilt, so onPrepareOptionsMenu hides protect for this inline response.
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
     * Does nothing without a source message. Watchers are off while the fields are refilled from
     * the source, so the refill is not counted as an edit. Attachments are copied for forwards,
     * and for replies only while rich text is enabled.
     */
    public final void saveMessage() {
        if (!hasSourceMessage()) {
            return;
        }
        removeTextWatchers();
        applySourceMessage(originalMessage, account);
        boolean forwardOrRich =
                isForward() || (richTextEnabled && isReplyAction());
        boolean richOnly = richTextEnabled && isReplyAction();
        if (copySourceAttachments(attachments,originalAttachments,forwardOrRich,richOnly)) {


            refreshAttachmentViews();
            updateSendState(true);
        }
        setupActionBar();
        addTextWatchers();
    }

    @Override
    public void setIntent(Intent intent) {
        super.setIntent(intent);
        setSubjectText(intent.getAction());
    }

    /**
     * Counts rows of ContentTable.CONTENT_URI whose accountKey equals the current message's id and
     * passes whether any exist to setSendEnabled.
     */
    public class DeleteAccountMessagesTask extends BackgroundExecutor<Void, Void, Boolean> {
        public DeleteAccountMessagesTask(BackgroundExecutor.Tracker  asyncTaskGroup) {
            super(asyncTaskGroup);
        }

        @Override
        public Boolean doInBackground(Void... unused) {
            return (Account2.count(MessageCompose.this, ContentTable.CONTENT_URI,
                    "accountKey=?", new String[]{Long.toString(MessageCompose.getCurrentMessage(MessageCompose.this).id)}) > 0);
        }

        @Override
        public void onSuccess(Boolean hasMessages) {
            MessageCompose.setSendEnabled(MessageCompose.this, hasMessages);
        }
    }

    /**
     * Change notifications are coalesced through ThrottledNotifier, which later calls run(). The
     * callback fires only while registered, and deliverSelfNotifications returns true so changes
     * made by this process are delivered too.
     */
    public class ContentChangeObserver extends ContentObserver implements Runnable {

        public final ThrottledNotifier notifier;
        public final ContentResolver resolver;
        public boolean registered;
        public Runnable callback;
        public ContentChangeObserver(String name, Handler handler, Context context, Runnable callback) {
            super(handler);
            resolver = context.getContentResolver();
            notifier = new ThrottledNotifier(name, this, handler);
            this.callback = callback;
        }

        public boolean isRegistered() {
            return registered;
        }

        public void register(Uri uri) {
            // Unregistering first means a second register call replaces the previous Uri instead
            // of adding another. Changes to descendant Uris are observed as well.
            unregister();
            resolver.registerContentObserver(uri, true, this);
            registered = true;
        }

        public void unregister() {
            if (!registered) {
                return;
            }
            // Pending throttled runs are cancelled before unregistering, and clearing registered
            // turns any run already queued into a no-op.
            notifier.cancel();
            resolver.unregisterContentObserver(this);
            registered = false;
        }

        @Override
        public void onChange(boolean selfChange) {
            if (registered) {
                notifier.schedule();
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
            return true;
        }
    }


}
