package com.zalrenex.maas360.email.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Rfc822Tokenizer;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalrenex.maas360.android.richtexteditor.RichEditText;
import com.zalrenex.maas360.android.richtexteditor.RichTextActions;
import com.zalrenex.maas360.android.richtexteditor.RichWebView;
import com.zalrenex.maas360.androidinternal.android.ex.chips.RecipientEditTextView;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import unnamed.ActionBarBase;
import unnamed.AddressValidator;
import unnamed.AgentRegistry;
import unnamed.AttachmentUtils;
import unnamed.ChipRecipientAdapter;
import unnamed.CompatChecks;
import unnamed.ContactPair;
import unnamed.ContactRecipientAdapter;
import unnamed.ContactSearch;
import unnamed.EmailAccount;
import unnamed.EmailContent;
import unnamed.FileIcons;
import unnamed.FileLogger;
import unnamed.HtmlEscaper;
import unnamed.IdGenerator;
import unnamed.MimeTypeMatcher;
import unnamed.MimeTypes;
import unnamed.PimAppPolicy;
import unnamed.PolicyHelper;
import unnamed.RecipientAdapter;
import unnamed.ResourceIds3;
import unnamed.SdkActivity;
import unnamed.StringRes;
import unnamed.UriHelper;
import unnamed.ViewFinder;

@SuppressLint("InlinedApi")
public class MessageCompose extends SdkActivity
        implements View.OnClickListener, ComposeScroller.ScrollListener, AttachmentPicker.AttachmentListener,
        TemplatePicker.TemplateSelectionListener, ContactSearch.SearchResultListener, View.OnFocusChangeListener,
        RecipientEditTextView.SecurityCallback, RichEditText.EditListener, RichEditText.ImageListener,
        RichEditText.SourceChangeListener
{
    public static final Pattern ADDRESS_PATTERN;
    public static final ConcurrentHashMap<Long, SaveDraftTask> activeTasks;
    public static long lastSaveTime;
    public static final InputFilter addressFilter;
    public boolean markSourceReadOnClose;
    public String action;
    public ImageView addCcBccButton;
    public ScrollView scrollView;
    public ImageView removeCcBccButton;
    public MultiAutoCompleteTextView toField;
    public ImageView toContactsButton;
    public MultiAutoCompleteTextView ccField;
    public ImageView ccContactsButton;
    public MultiAutoCompleteTextView bccField;
    public ImageView bccContactsButton;
    public LinearLayout fromContainer;
    public ImageView showAccountsButton;
    public TextView fromView;
    public CcBccView ccBccView;
    public EditText subjectField;
    public EditText plainBodyField;
    public MaaS360SSORichEditText bodyEditor;
    public RichTextActions richTextActions;
    public View attachmentContainer;
    public View attachmentDivider;
    public View attachmentsCollapsed;
    public ViewGroup attachmentsView;
    public ImageView attachmentExpandButton;
    public View quotedTextArea;
    public CheckBox includeQuotedCheckBox;
    public Button respondInlineButton;
    public WebView quotedTextView;
    public ImageView markImportantButton;
    public ActionSpinnerAdapter actionAdapter;
    public LinearLayout protectDetailsView;
    public TextView protectDetailsText;
    public boolean canSaveDraft;
    public boolean draftLoaded;
    public boolean richTextEnabled;
    public ArrayList<EmailContent.Attachment> pendingAttachments;
    public RecipientAdapter toAdapter;
    public RecipientAdapter ccAdapter;
    public RecipientAdapter bccAdapter;
    public EmailContent.Message originalMessage;
    public EmailAccount account;
    public ContentChangeObserver sourceObserver;
    public ContentChangeObserver draftObserver;
    public boolean initialized = false;
    public EmailContent.Message draft = new EmailContent.Message();
    public final ArrayList<EmailContent.Attachment> attachments = new ArrayList<EmailContent.Attachment>();
    public ArrayList<EmailContent.Attachment> originalAttachments = new ArrayList<EmailContent.Attachment>();
    public HashMap<String, String> contentIdMap = new HashMap<String, String>();
    public Boolean menuEnabled = Boolean.TRUE;

    public final TextWatcher textWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Any edit to a watched field refreshes the send state.
            MessageCompose.this.updateSendState(true);
        }

        @Override
        public void afterTextChanged(Editable s)
        {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }
    };

    public final RichEditText.ContentChangeListener editorWatcher = new RichEditText.ContentChangeListener()
    {
        @Override
        public void onContentChanged()
        {
            MessageCompose.this.updateSendState(true);
        }
    };

    public final ActionBarBase.OnNavigationListener actionNavigationListener = new ActionBarBase.OnNavigationListener()
    {
        @Override
        public boolean onNavigationItemSelected(int position, long itemId)
        {
            MessageCompose compose = MessageCompose.this;
            // Returning true consumes the navigation event after the chosen action is applied.
            applyAction(compose, getActionAdapter(compose).getActionAt(position));
            return true;
        }
    };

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
            // Matching ignores case, so "CC" and "cc" are both collected. The list is empty, never
            // null, when the key is absent.
            List<String> vals = new ArrayList<String>();
            for (String s : uri.getQueryParameterNames())
            {
                if (s.equalsIgnoreCase(key))
                    vals.addAll(uri.getQueryParameters(s));
            }
            return vals;
        }
    }

    public void prefillFromIntent(Intent intent)
    {
        // The account is set first, because the signature lookup and addSelfToBcc below read it.
        initAccountFromIntent(intent);

        // Recipients passed in as a single address string.
        String recipient = intent.getStringExtra("message_to");
        // Recipients from message_to, EXTRA_EMAIL and the data URI are all appended to To, and
        // none replaces another.
        if (recipient != null)
        {
            ContactPair[] tokens = ContactPair.parseAll(recipient);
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
                String toRecipient = uri.getSchemeSpecificPart();
                if (toRecipient != null)
                    appendStringArray(toField, toRecipient.split(","));
            }
        }

        // EXTRA_TEXT is applied after any mailto body, so when both exist this call comes last.
        CharSequence body = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
        if (!TextUtils.isEmpty(body))
        {
            setBodyText(body, getSignatureOrEmpty(account));
        }

        handleIncomingIntent(intent);
        addSelfToBcc();
        updateRecipientIcons();
        // Focus is chosen only after all prefills, so it lands on the first field that is still
        // empty.
        focusFirstEmptyField();
        showAttachmentFailedDialog();
    }

    public final void focusFirstEmptyField()
    {
        // The order is To, then Subject, then the body. Cc and Bcc are never chosen.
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
        // Only shares from within the app are accepted. An attachment with no MIME type, or one
        // outside ANY_MIME_TYPES, returns false.
        if (isFromWithinApp()) {
            EmailContent.Attachment attachment = createAttachmentFromFile(uri);
            if (!TextUtils.isEmpty(attachment.mimeType)) {
                if (MimeTypeMatcher.matches(attachment.mimeType, AttachmentUtils.ANY_MIME_TYPES)) {
                    return addAttachment(attachment);
                }
            }
        }
        return false;
    }

    public final void findViews()
    {
        ViewGroup toContainer = (ViewGroup) ViewFinder.findOptional(this, ResourceIds3.to_content);
        if (toContainer != null)
        {
            toField = (MultiAutoCompleteTextView) toContainer.findViewById(ResourceIds3.to);
            // When the to_content container exists, cc_content and bcc_content must exist too, or
            // findViewById returns null here.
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
        // Only toField's type is tested, but cc and bcc are cast as well. The layout must use
        // RecipientEditTextView for all three fields or for none, otherwise a ClassCastException
        // is thrown.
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
        // Every resource load in the quoted-text WebView goes through
        // HtmlEscaper.interceptRequest.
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

        // One filter array is shared by all three recipient fields.
        InputFilter[] addressInputFilters = { addressFilter };
        toField.setFilters(addressInputFilters);
        ccField.setFilters(addressInputFilters);
        bccField.setFilters(addressInputFilters);

        bodyEditor.setRichTextActionsView(richTextActions);
        bodyEditor.setPreviewText(getString(StringRes.text_preview));
        if (richTextEnabled)
        {
            plainBodyField.setVisibility(View.GONE);
            bodyEditor.setVisibility(View.VISIBLE);
            bodyEditor.setHint(getString(StringRes.body_hint));
        }
        else
        {
            plainBodyField.setVisibility(View.VISIBLE);
            bodyEditor.setVisibility(View.GONE);
        }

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
        // One validator instance is shared by the To, Cc and Bcc fields.
        setupRecipientAdapters();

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

        if(!richTextEnabled) {
            bodyEditor.setOnFocusChangeListener(this);
        } else {
            plainBodyField.setOnFocusChangeListener(this);
            setFocusOnClick(ResourceIds3.composearea_tap_trap_bottom, ResourceIds3.body_text);
        }
        setFocusOnClick(ResourceIds3.to_label, ResourceIds3.to);
        setFocusOnClick(ResourceIds3.cc_label, ResourceIds3.cc);
        setFocusOnClick(ResourceIds3.bcc_label, ResourceIds3.bcc);

        updateAttachmentHeader();
    }

    public final void setMenuEnabled(boolean enableMenu)
    {
        // The menu is rebuilt only when the value actually changes.
        if (menuEnabled.booleanValue() != enableMenu)
        {
            menuEnabled = enableMenu;
            invalidateOptionsMenu();
        }
    }

    public final void addTextWatchers()
    {
        toField.addTextChangedListener(textWatcher);
        ccField.addTextChangedListener(textWatcher);
        bccField.addTextChangedListener(textWatcher);
        subjectField.addTextChangedListener(textWatcher);
        if(richTextEnabled) {
            bodyEditor.addContentChangeListener(editorWatcher);
            bodyEditor.setEditListener(this);
            bodyEditor.setImageListener(this);
            bodyEditor.setSourceChangeListener(this);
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
                String address = decodeUrlString(encodedString.substring(7));
                // Set the decoded string into the toField
                appendStringArray(toField, address.split(","));
            }
            else
            {
                // Decode only the address part in front of the query
                String address = decodeUrlString(encodedString.substring(7, queryIndex));
                appendStringArray(toField, address.split(","));
            }
        }
        catch (UnsupportedEncodingException e)
        {
            // A decoding failure only logs, so the address part is dropped while the query
            // parameters below are still applied.
            FileLogger.logError("Email", e.getMessage() + " while decoding '" + encodedString + "'");
        }

        // extract the other parameters from the url,
        // use a fake authority so that Uri can parse the params
        MailtoQuery query = new MailtoQuery(Uri.parse("foo://" + encodedString));

        List<String> cc = query.getQueryValues("cc");
        appendStringArray(ccField, cc.toArray(new String[cc.size()]));

        List<String> to = query.getQueryValues("to");
        // To values from the query are appended after the address part, and duplicates are not
        // removed.
        appendStringArray(toField, to.toArray(new String[to.size()]));

        List<String> bcc = query.getQueryValues("bcc");
        appendStringArray(bccField, bcc.toArray(new String[bcc.size()]));

        // Only the first subject and the first body value are used. The subject replaces anything
        // set from EXTRA_SUBJECT earlier.
        List<String> subject = query.getQueryValues("subject");
        if (subject.size() > 0)
        {
            subjectField.setText(subject.get(0));
        }

        List<String> body = query.getQueryValues("body");
        if (body.size() > 0)
        {
            setBodyText(body.get(0), getSignatureOrEmpty(account));
        }
    }

    public final void setupRecipientAdapters()
    {
        // Chips are used only when CompatChecks allows them and the field is a
        // RecipientEditTextView. Each field gets its own adapter instance.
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
            final ContactRecipientAdapter contactRecipientAdapter =
                new ContactRecipientAdapter(this);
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
            final ContactRecipientAdapter contactRecipientAdapter =
                new ContactRecipientAdapter(this);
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
            final ContactRecipientAdapter contactRecipientAdapter =
                new ContactRecipientAdapter(this);
            bccAdapter = contactRecipientAdapter;
            bccField.setAdapter(contactRecipientAdapter);
        }
    }

    /**
     * Assigns the attachment a new random Content-ID and inserts it into the rich body.
     */
    public void assignContentId(EmailContent.Attachment attachment)
    {
        // Each call creates a new 20-character id, and putting it under the attachment key
        // replaces any earlier id for that key.
        String contentId = IdGenerator.randomId(20);
        attachment.contentId = contentId;
        String attachmentKey = attachment.getKey();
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
    public void loadDraft(EmailContent.Message message, EmailAccount accountToUse,
        boolean includeQuoted)
    {
        // Recipients are filled only before initialization, so reloading does not duplicate them.
        // The Bcc and icon updates below run on every call.
        if (!initialized)
        {
            clearRecipientFields();
            ContactPair[] toArray = ContactPair.parseAll(message.replyToAddresses);
            // Replies go to Reply-To when present, otherwise to From.
            if (toArray.length == 0) {
                toArray = ContactPair.parseAll(message.fromAddresses);
            }

            /**
             * Checks if the account's own address is among these addresses.
             */
            String accountEmailAdd = accountToUse.address;
            boolean isAccountDraft = false;
            for (ContactPair entry : toArray)
            {
                // accountToUse.address must be non-null, since equalsIgnoreCase is called on it.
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
                appendRecipientsFromString(toField, message.toAddresses);
            }
            else
            {
                appendRecipientArray(toField, toArray);
            }

            if (includeQuoted)
            {
                // The list is seeded with the reply targets so addUniqueRecipients skips addresses
                // already in To.
                ArrayList<ContactPair> recipients = new ArrayList<ContactPair>();
                for (ContactPair pair : toArray) {
                    recipients.add(pair);
                }
                /**
                 * Keeps the set of To/CC addresses unique, leaving out the account itself.
                 */
                if (!isAccountDraft)
                {
                    // This is skipped for the account's own message, because its To addresses were
                    // already copied above.
                    addUniqueRecipients(message.toAddresses, accountEmailAdd, toField,
                        recipients);
                }

                addUniqueRecipients(message.ccAddresses, accountEmailAdd, ccField, recipients);
            }
        }

        addSelfToBcc();
        updateRecipientIcons();
    }

    public final void addSelfToBcc()
    {
        if (account.isAddSelfToBcc())
        {
            // Automatically add ourselves to BCC
            // Don't BCC ourselves twice.
            ArrayList<ContactPair> bccRecipients = new ArrayList<ContactPair>(Arrays.asList(parseRecipients(bccField)));
            ContactPair self = new ContactPair(account.getEmailAddress());
            // contains relies on ContactPair.equals. This prevents a second self-Bcc when the
            // method runs again after loadDraft or prefillFromIntent.
            if (!bccRecipients.contains(self))
            {
                appendRecipientsFromString(bccField, self.toAddressString());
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
            // The whole field text is checked as one value. The loop stops at the first invalid
            // field, so only that field is marked.
            String rText = textView.getText().toString().trim();
            if (!ContactPair.isValidAddress(rText))
            {
                valid = false;
                // Chip fields get no setError.
                if (!useChips || !(textView instanceof RecipientEditTextView)) {
                    textView.setError(getString(StringRes.message_compose_error_invalid_email));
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

        // A forward, or a draft with that flag bit set, with quoted text included counts as empty
        // only when the subject is empty, since the quote already supplies a body. Otherwise an
        // empty subject or an empty body is enough to make the draft empty.
        if ((isForward() || isFlagged) &&
                    isIncludeQuotedChecked()) {
            // only the subject counts here
            return subjectField.length() == 0;
        }
        return subjectField.length() == 0 || isBodyEmpty();
    }

    @Override
    public void scrollToCursor(int yPosition)
    {
        if (scrollView != null && yPosition != 0)
        {
            // This converts dp to pixels. For example, ydpi 320 gives a factor of 2 and a
            // lowerBufferHeight of 80 px, while spaceAroundCursor stays at 30 raw pixels.
            float factor = getResources().getDisplayMetrics().ydpi / 160.0f;
            int lowerBufferHeight = Math.round(factor * 40);
            int spaceAroundCursor = 30;
            Rect webViewRect = new Rect();
            bodyEditor.getHitRect(webViewRect);
            // yPosition is relative to the editor, so the editor's top within the scroll content
            // is added. A yPosition of 0 is ignored above.
            yPosition = yPosition + webViewRect.top;
            int visibleRectTop = yPosition - spaceAroundCursor;
            int visibleRectBottom = yPosition + spaceAroundCursor + lowerBufferHeight;
            // The bottom test allows an extra lowerBufferHeight of slack. For example, with
            // scrollY 0, height 1000 and buffer 80, a cursor at y 1000 gives a bottom of 1110,
            // which is more than 1080, so the view scrolls by 110.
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
                // The scroll is posted, so it runs after the current layout pass. delta is final
                // so the Runnable can capture it.
                scrollView.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        getScrollView(MessageCompose.this).smoothScrollBy(0, delta);
                    }
                });

            }
        }
    }

    public final void insertQuotedText()
    {
        if (originalMessage == null || plainBodyField == null)
        {
            return;
        }
        // When the original has neither an HTML nor a plain body, content stays empty and only the
        // header is quoted.
        String content = "";
        boolean oldMessageIsHtml = false;
        if (!TextUtils.isEmpty(originalMessage.htmlBody))
        {
            content = originalMessage.htmlBody;
            oldMessageIsHtml = true;
        }
        else if (!TextUtils.isEmpty(originalMessage.plainBody))
        {
            content = originalMessage.plainBody;
            oldMessageIsHtml = false;
        }
        if (richTextEnabled)
        {
            if (bodyEditor == null) {
                return;
            }
            if (oldMessageIsHtml)
            {
                content = ADDRESS_PATTERN.matcher(content).replaceAll("");
                // The forward header is HTML-encoded, so header text such as "<" or "&" is not
                // parsed as markup.
                String header =
                    TextUtils.htmlEncode(buildForwardHeader(this, originalMessage)) + "<br>";
                content = ADDRESS_PATTERN.matcher(header + content).replaceAll("<br>");
            }
            else
            {
                content =
                    TextUtils.htmlEncode(buildForwardHeader(this, originalMessage)) + "<br>"
                        + content;
                content = HtmlEscaper.wrapQuotedHtml(content);
            }
            // Content-ID references of the original attachments are rewritten through contentIdMap
            // so inline images point at the ids assigned in this compose.
            if (originalAttachments != null)
            {
                for (EmailContent.Attachment oldAttachment : originalAttachments)
                {
                    content = HtmlEscaper.replaceContentIds(content, oldAttachment, contentIdMap);
                }
            }
            String quotedText = "<div dir=\"ltr\">" + content + "</div>";
            // nextContent is built only to test for quoted text, and it must stay identical to the
            // HTML passed to setHtml below. The three empty ltr divs leave blank lines between the
            // reply area and the quote.
            String nextContent = bodyEditor.getHtml() + "<div dir=\"ltr\"><br></div>"
                    + "<div dir=\"ltr\"><br></div>" + "<div dir=\"ltr\"><br></div>" + quotedText;
            boolean quoteExists = PolicyHelper.hasQuotedText(nextContent);
            // The second argument is true only when a quote is detected and the original is
            // sendable, judged by its From addresses.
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
                content = Html.fromHtml(content).toString();
            }
            // This removes the first "<!-- ... -->" on a single line, because "." does not match
            // newlines. It also removes U+FFFC, the object placeholder Html.fromHtml leaves for
            // images.
            content = content.replaceFirst("\\<\\!\\-\\-.*\\-\\-\\>", "").replaceAll("\\ufffc", "");
            String quoteHeader = buildForwardHeader(this, originalMessage);
            quoteHeader = "\n\n\n" + quoteHeader + "\n";
            // The caret position is saved and restored so the quote is appended below it without
            // moving the cursor.
            int start = plainBodyField.getSelectionStart();
            plainBodyField.append(quoteHeader + content);
            plainBodyField.setSelection(start);
        }
    }

    public final boolean isSendable(EmailContent.Message origMessage, boolean useToAddresses)
    {
        PimAppPolicy policy = AgentRegistry.getPolicy();
        // useToAddresses selects the To list, otherwise the From list is checked.
        ContactPair[] recipients = useToAddresses
            ? ContactPair.parseAll(origMessage.toAddresses)
            : ContactPair.parseAll(origMessage.fromAddresses);
        return PolicyHelper.checkSendable(policy, PolicyHelper.getSendPolicy(origMessage, policy),
            PolicyHelper.filterRecipients(recipients, policy),
            PolicyHelper.getPolicyBlocks(policy, origMessage));
    }

    public final boolean isAllowedImage(Uri uri, boolean isOmaProtected)
    {
        String mimeType = FileIcons.getMimeType(UriHelper.getMimeType(this, uri));
        // OMA-protected content is never allowed, and an unknown MIME type is rejected.
        return !isOmaProtected && mimeType != null && MimeTypes.IMAGE_TYPES.contains(mimeType);
    }

    /**
     * Checks whether all the necessary fields in the compose activity have been filled up.
     * @return if there is nothing in the entire compose UI - and no attachments
     */
    public final boolean isComposeEmpty()
    {
        // Unlike isDraftEmpty, this also checks every recipient field and the attachment list.
        return toField.length() == 0 && ccField.length() == 0
            && bccField.length() == 0 && subjectField.length() == 0
            && isBodyEmpty() && attachments.isEmpty();
    }

    public final boolean isBodyEmpty()
    {
        if (richTextEnabled)
        {
            // A body holding only the two leading line breaks and the signature counts as empty,
            // so an untouched new message has no content. The match is exact, and any edit makes
            // the body non-empty.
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

    public final void showConfirmDialog(String title, String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Add the buttons
        builder.setMessage(message).setTitle(title);
        builder.setNegativeButton(StringRes.no, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(StringRes.yes, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
                // The screen closes only when isEnabledNow passes. The send state is cleared
                // before finish.
                if (isEnabledNow(MessageCompose.this,true)) {
                  MessageCompose.this.updateSendState(false);
                  MessageCompose.this.finish();
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public final boolean isForward() {
        // The comparison is exact, and a null action is not a forward.
        return "com.zalrenex.maas360.email.intent.action.FORWARD".equals(action);
    }
}
