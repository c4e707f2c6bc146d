package com.zalrenex.maas360.email.activity;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.zalrenex.maas360.android.richtexteditor.RichEditText;
import com.zalrenex.maas360.androidinternal.android.ex.chips.RecipientEditTextView;
import com.zalrenex.maas360.emailcommon.adrms.RightsManagementInfo;
import com.zalrenex.maas360.emailcommon.adrms.RightsManagementTemplate;
import com.zalrenex.maas360.emailcommon.smime.SMIMESettingsInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import unnamed.FileLogger;
import unnamed.PluralResources;
import unnamed.SdkActivity;
import unnamed.ResourceIds3;
import unnamed.AppContext;
import unnamed.CollectionUtils;
import unnamed.StringRes;
import unnamed.SdkVersionCheck;
import unnamed.ActionBarBase;
import unnamed.BackgroundExecutor;
import unnamed.PermissionStore;
import unnamed.Account2;
import unnamed.EmailAccount;
import unnamed.ViewFinder;
import unnamed.LayoutRes;
import unnamed.SmimeSearchDialog;
import unnamed.AgentAppInfo;
import unnamed.ResizeAttachmentDialogFragment;
import unnamed.FileIcons;
import unnamed.AttachmentUtils;
import unnamed.AuthException2;

@SuppressLint("InlinedApi")
public class MessageCompose extends SdkActivity implements View.OnClickListener,
        AccountChooserDialogFragment.AccountChooserDialogFragmentListener,
        FromChooserDialogFragment.FromChooserInterface, ProtectDialogFragment.TemplateSelectionListener,
        SmimeSearchDialog.SearchResultListener, View.OnFocusChangeListener, RecipientEditTextView.m,
        RichEditText.FocusListener, RichEditText.OnCaretPositionChangedListener, RichEditText.LoadCompletedListener {

    public static final String LOG_TAG;

    public boolean sourceFetchInProgress;
    public boolean sourceFetchDialogShown;
    public boolean smimeEncrypt;
    public boolean draftFetchInProgress;
    public boolean smimeSign;
    public boolean draftFetchDialogShown;
    public SMIMESettingsInfo smimeSettings;
    public String action;
    public ImageView addCcBccButton;
    public ImageView addCcIcon;
    public MultiAutoCompleteTextView toField;
    public MultiAutoCompleteTextView ccField;
    public MultiAutoCompleteTextView bccField;
    public LinearLayout fromContainer;
    public ImageView fromDropdownIcon;
    public TextView fromText;
    public CcBccView ccBccView;
    public MaaS360SSORichEditText bodyEditor;
    public View attachmentContainer;
    public List<EmailAccount> accounts;
    public ViewGroup attachmentContainer2;
    public WebView quotedTextView;
    public ImageView quotedTextIcon;
    public ActionSpinnerAdapter recipientAdapter;
    public LinearLayout messageInfoContainer;
    public TextView statusText;
    public boolean isReply;
    public boolean isSaved;
    public boolean bodyLoaded;
    public boolean quotedTextLoaded;
    public ArrayList<String> policyBlockedAttachments;
    public ArrayList<Account2.Attachment> attachments2;
    public Account2.Draft sourceMessage;
    public EmailAccount account;
    public boolean restrictAllAttachments;
    public RightsManagementTemplate selectedTemplate;
    public boolean isAsync = false;
    public boolean angularComponent = false;
    public long draftId = -1L;
    public Account2.Draft draft = new Account2.Draft();
    public final ArrayList<Account2.Attachment> attachments = new ArrayList<>();
    public boolean hasChanges = false;
    public final BackgroundExecutor.Tracker asyncTaskGroup = new BackgroundExecutor.Tracker();
    public final ActionBarBase.OnNavigationListener attachmentSpinnerListener = new ActionBarBase.OnNavigationListener() {

        @Override
        public boolean onNavigationItemSelected(int position, long itemId) {
            MessageCompose compose = MessageCompose.this;
            // The selected spinner position picks the action applied to the subject, and returning
            // true marks the event handled.
            MessageCompose.applySubject(compose, MessageCompose.getSuggestionAdapter(compose).getActionAt(position));
            return true;
        }
    };

    public interface AttachmentsLoadedCallback {
        void onAttachmentsLoaded(Account2.Attachment[] loadedAttachments);
    }

    public final void updateRecipientIcons() {
        // Once cc or bcc holds text, both fields are forced visible. Otherwise exactly one of the
        // add button and the cc icon is shown.
        if (ccField.length() <= 0 && bccField.length() <= 0) {
            addCcBccButton.setVisibility(ccBccView.isCcShown() ? View.GONE : View.VISIBLE);
            addCcIcon.setVisibility(!ccBccView.isCcShown() ? View.GONE : View.VISIBLE);
        } else {
            showCcBcc();
        }
    }

    public final boolean checkSmimeEncryption() {
        SMIMESettingsInfo info = smimeSettings;
        // Encryption is switched on when policy requires it for the current recipients. This
        // method never switches it off.
        if (info != null && info.mPolicyEnabled && info.isEncryptionRequired(getRecipientAddresses())) {
            smimeEncrypt = true;
            refreshSmimeState();
            return true;
        }
        return false;
    }

    public final boolean isFromSdk() {
        Intent intent = getIntent();
        return intent != null && intent.getBooleanExtra("from_SDK", false);
    }

    public final void showAttachmentFailedDialog() {
        ArrayList<String> blockedAttachments = this.policyBlockedAttachments;
        if (blockedAttachments != null && !blockedAttachments.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View dialogView = getLayoutInflater().inflate(LayoutRes.add_attachment_failed_dialog, null);
            builder.setView(dialogView);
            builder.setTitle(StringRes.error_adding_attachment);
            ListView listView = (ListView) dialogView.findViewById(ResourceIds3.listView);
            listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                    policyBlockedAttachments.toArray(new String[policyBlockedAttachments.size()])));
            builder.setNegativeButton(getString(StringRes.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // The dialog cannot be cancelled, so OK is the only path that clears the
                    // restored flag and the pending paths.
                    MessageCompose.setRestored(MessageCompose.this, false);
                    MessageCompose.getPendingPaths(MessageCompose.this).clear();
                    MessageCompose.setPendingPaths(MessageCompose.this, null);
                }
            });
            Dialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    // Prevents a second dialog from being shown at the same time
                    MessageCompose.setRestored(MessageCompose.this, true);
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
        Account2.Attachment[] draftAttachments =
                Account2.Attachment.restoreAttachmentsWithMessageId(getApplicationContext(), draft.id);
        boolean hasPendingAttachments = false;
        for (Account2.Attachment attachment : draftAttachments) {
            // One attachment with uiState other than 3 and flag 0x400 clear is enough to count the
            // draft as waiting, so the loop stops there.
            if (attachment.uiState != 3 && (attachment.flags & 0x400) == 0) {
                hasPendingAttachments = true;
                break;
            }
        }
        if (draftFetchInProgress) {
            Account2.Draft currentDraft = draft;
            // loadState 0 ends the fetch. A complete draft closes the progress dialog and lets
            // composing go on. A still partial draft, or one with waiting attachments, shows a
            // failure toast and closes the screen without the finish-time save.
            if (currentDraft.loadState == 0) {
                if (!currentDraft.isPartiallyLoaded() && !hasPendingAttachments) {
                    draftFetchInProgress = false;
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag("ProgressDialog");
                    if (fragment != null && fragment instanceof DialogFragment) {
                        ((DialogFragment) fragment).U();
                    }
                    return false;
                }
                Toast.makeText(this, StringRes.message_view_downloading_failed, Toast.LENGTH_SHORT).show();
                setSaveOnFinish(false);
                finish();
            }
            // While loadState is not 0 the fetch is still running, and callers must keep waiting.
            return true;
        }
        // The download prompt appears only for accounts that require it. The shown flag is set
        // only after the dialog was handed to the fragment manager, so a failed attempt lets a
        // later call try again.
        if (account.requiresDownloadPrompt() && (draft.isPartiallyLoaded() || hasPendingAttachments)) {
            if (!draftFetchDialogShown) {
                hideKeyboardDelayed();
                try {
                    ComposeDialogFragment.newInstance(ComposeDialogFragment.DialogType.TYPE_PROMPT, true)
                            .i0(getSupportFragmentManager(), "PromptDialog");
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

    public final void showProtectDialog() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            View view = toField;
            if (view != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        RightsManagementInfo info = RightsManagementInfo.fromJson(account.rightsManagementJson);
        // Templates can be chosen only for new messages, not for forwards, replies or reply-alls.
        boolean templatesSelectable = !"com.zalrenex.maas360.email.intent.action.FORWARD".equals(action)
                && !"com.zalrenex.maas360.email.intent.action.REPLY".equals(action)
                && !"com.zalrenex.maas360.email.intent.action.REPLY_ALL".equals(action);
        // Without rights management info, the fallback default id and a null template list are
        // passed.
        ProtectDialogFragment.show(getSupportFragmentManager(), selectedTemplate,
                info != null ? info.mDefaultTemplateId : "00000000-0000-0000-0000-000000000000",
                info != null ? info.mTemplates : null,
                templatesSelectable);
    }

    @Override
    public void onCertificateSearchCompleted(boolean proceed, boolean sendUnencrypted) {
        // Choosing to send unencrypted turns encryption off and counts as proceeding.
        if (!proceed && sendUnencrypted) {
            smimeEncrypt = false;
            proceed = true;
        }
        refreshSmimeState();
        // An invalid signing certificate stops the send even after the search succeeded; only the
        // alert is shown.
        if (!checkSigningCertificate()) {
            return;
        }
        if (proceed) {
            // The draft is handed to SaveDraftTask first, and save-on-finish is switched off
            // before the screen closes.
            new SaveDraftTask(draftId, true).execute(new Void[0]);
            setSaveOnFinish(false);
            finish();
        }
    }

    public final boolean checkSigningCertificate() {
        if (smimeSign && !isSigningCertificateValid()) {
            new AlertDialog.Builder(this).setMessage(StringRes.smime_signing_cert_invalid)
                    .setPositiveButton(StringRes.ok, null).create().show();
            return false;
        }
        return true;
    }

    public final boolean isFromWithinApp() {
        Intent intent = getIntent();
        return intent != null && intent.getBooleanExtra("from_within_app", false);
    }

    public final void showFromChooser() {
        EmailAccount currentAccount = account;
        if (currentAccount == null) {
            return;
        }
        FromChooserDialogFragment.newInstance(null, currentAccount).i0(getSupportFragmentManager(), null);
    }

    @Override
    public void finish() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            View view = toField;
            if (view != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        // The caller sees RESULT_OK only when something changed; every other exit reports
        // RESULT_CANCELED.
        if (hasChanges) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        super.finish();
    }

    public final void checkSourceDownloadState() {
        if (sourceFetchInProgress) {
            Account2.Draft source = this.sourceMessage;
            // Unlike the draft case, a source message that stays partial only gets a toast;
            // composing continues with what was loaded.
            if (source.loadState == 0) {
                if (source.isPartiallyLoaded()) {
                    Toast.makeText(this, StringRes.message_view_downloading_failed, Toast.LENGTH_SHORT).show();
                }
                sourceFetchInProgress = false;
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("ProgressDialog");
                if (fragment != null && fragment instanceof DialogFragment) {
                    ((DialogFragment) fragment).U();
                }
            }
        } else if (!draftFetchInProgress && this.sourceMessage.isPartiallyLoaded() && !sourceFetchDialogShown) {
            hideKeyboardDelayed();
            try {
                ComposeDialogFragment.newInstance(ComposeDialogFragment.DialogType.TYPE_PROMPT, false)
                        .i0(getSupportFragmentManager(), "PromptDialog");
                sourceFetchDialogShown = true;
            } catch (Exception ignored) {
                // the prompt is simply not shown
            }
        }
    }

    public final boolean isFileImportAllowedFromApp(String packageName) {
        if (packageName == null) {
            return false;
        }
        try {
            // Import is allowed only for packages on the allowed list; a null package or an
            // inactive SDK yields false.
            return AgentAppInfo.getInstance().getFileImportAllowedApps().contains(packageName);
        } catch (AuthException2 e) {
            FileLogger.logWarning(LOG_TAG, e, "SDK Not activated");
            return false;
        }
    }

    public final void showSmimeDialog() {
        SmimeDialogFragment.newInstance(smimeSettings, smimeEncrypt, smimeSign).i0(getSupportFragmentManager(), "smimeDialog");
    }

    @Override
    public Object getSystemService(String name) {
        // Only the two clipboard services are taken from the AppContext instance; every other name
        // uses this activity. name must not be null, since equals is called on it.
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
        ArrayList<Account2.Attachment> pending = attachments2;
        if (pending != null) {
            pending.clear();
        }
    }

    /**
     * Checks that every attachment is either an unchanged one of the given list or of an allowed mime type.
     *
     * @param allowedMimeTypes comma separated mime types, may be null
     */
    public boolean areAttachmentsAllowed(ArrayList<Account2.Attachment> attachmentList,
            ArrayList<Account2.Attachment> originalAttachments, String allowedMimeTypes) {
        // An empty attachment list always passes.
        if (attachmentList.isEmpty()) {
            return true;
        }
        boolean allowed = true;
        // Types are compared exactly after splitting on commas, so a space after a comma becomes
        // part of the next type.
        List<String> allowedTypes = Arrays.asList((allowedMimeTypes == null ? "" : allowedMimeTypes).split(","));
        for (Account2.Attachment attachment : attachmentList) {
            boolean noContentId = TextUtils.isEmpty(attachment.contentId);
            // A new attachment, one without a content id, or any attachment while all attachments
            // or policy are restricted must have its mime type listed. The first one that fails
            // ends the check.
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
        ActionBarBase actionBar = getSupportActionBar();
        // The adapter and its listener are created once and reused on later calls.
        if (recipientAdapter == null) {
            recipientAdapter = new ActionSpinnerAdapter(this);
            recipientAdapter.setDropDownViewResource(LayoutRes.dropdown_list_item);
            actionBar.setNavigationCallbacks(recipientAdapter, attachmentSpinnerListener);
        }

        actionBar.setNavigationMode(1);
        actionBar.setDisplayOptions(recipientAdapter.positionOf(action));

        actionBar.setHomeAsUpIndicatorEnabled(false);

    }

    public final void handleIncomingIntent(Intent intent) {
        // The blocked list is rebuilt on every call, so names from an earlier intent are not shown
        // again.
        policyBlockedAttachments = new ArrayList<>();
        if ((Intent.ACTION_SEND.equals(action) || "com.zalrenex.maas360.email.intent.action.SENDTO".equals(action))
                && (intent.hasExtra(Intent.EXTRA_STREAM) || intent.hasExtra("extra_stream_from_within_app"))) {
            Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri != null) {
                // Below Android 11 reading shared files needs READ_EXTERNAL_STORAGE. Without it,
                // permission is requested and the uri is not checked in this pass.
                if (!SdkVersionCheck.isAtLeastAndroid11()
                        && !PermissionStore.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    requestStoragePermission();
                } else if (!isAttachmentAllowed(uri, intent)) {
                    policyBlockedAttachments.add(CollectionUtils.getDisplayName(this, uri));
                }
            }

            Uri withinAppUri = (Uri) intent.getParcelableExtra("extra_stream_from_within_app");
            // The in-app stream is used only when the intent also carries from_within_app set to
            // true.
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
                            // The first uri lacking permission stops the loop, so none of the
                            // remaining uris are checked either.
                            requestStoragePermission();
                            break;
                        }
                        if (!isAttachmentAllowed(uri, intent)) {
                            policyBlockedAttachments.add(CollectionUtils.getDisplayName(this, uri));
                        }
                    }
                }
            }
        }

        // Attachments queued for resizing by addAttachment are offered in the resize dialog, along
        // with the configured maximum count.
        ArrayList<Account2.Attachment> pending = attachments2;
        if (pending != null && !pending.isEmpty()) {
            ResizeAttachmentDialogFragment.showDialog(getSupportFragmentManager(), attachments2, false,
                    AttachmentUtils.getMaxAttachmentCount(getApplicationContext()));
        }
    }

    public final void updateAttachmentCount() {
        int childCount = attachmentContainer2.getChildCount();
        // The header uses the plural resource, so a count of 1 picks the singular form.
        attachmentContainer.setVisibility(childCount == 0 ? View.GONE : View.VISIBLE);
        ((TextView) ViewFinder.find(attachmentContainer, ResourceIds3.attachment_count_text))
                .setText(getResources()
                .getQuantityString(PluralResources.message_view_attachments_header, childCount, Integer.valueOf(childCount)));
    }

    public final String decodeUrl(String value) throws UnsupportedEncodingException {
        return URLDecoder.decode(value, "UTF-8");
    }

    /**
     * Creates an attachment for the given uri. Large images are queued for resizing instead and
     * null is returned for them.
     */
    public final Account2.Attachment addAttachment(Uri uri, int resizeThreshold) {
        String fileName = CollectionUtils.getDisplayName(this, uri);
        if (TextUtils.isEmpty(fileName)) {
            FileLogger.logError(LOG_TAG, "Can't add attachment as unable to determine attachment file name");
            CollectionUtils.showToast(this, StringRes.error_adding_attachment);
            return null;
        }
        long size = CollectionUtils.getSize(this, uri);
        // A negative size means the provider could not report one. Only file: uris get a second
        // try through File.length(), which gives 0 for a missing file, so 0 is also rejected here.
        // A 0 reported directly by the provider is accepted.
        if (size < 0L) {
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                String path = uri.getPath();
                if (path != null) {
                    size = new File(path).length();
                }
            }
            if (size <= 0L) {
                FileLogger.logError(LOG_TAG, "Can't add attachment as unable to determine attachment size");
                CollectionUtils.showToast(this, StringRes.error_adding_attachment);
                return null;
            }
        }
        // The file name and uri are logged only when sensitive logging is on; otherwise just the
        // extension is written.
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
        // The plain file descriptor is tried first. On FileNotFoundException the asset descriptor
        // is tried instead, so after this block exactly one of the two descriptors is set or the
        // method has returned null.
        try {
            fileDescriptor = contentResolver.openFileDescriptor(uri, "r");
            assetFileDescriptor = null;
        } catch (FileNotFoundException e) {
            assetFileDescriptor = null;
            try {
                assetFileDescriptor = contentResolver.openAssetFileDescriptor(uri, "r");
                // The declared length replaces the size found earlier and can be
                // AssetFileDescriptor.UNKNOWN_LENGTH.
                size = assetFileDescriptor.getDeclaredLength();
            } catch (FileNotFoundException assetException) {
                FileLogger.logError(LOG_TAG, assetException, "Exception attempting to open asset attachment");
            }
            if (assetFileDescriptor == null) {
                FileLogger.logError(LOG_TAG, e, "Exception attempting to open attachment");
                CollectionUtils.showToast(this, StringRes.error_adding_attachment);
                return null;
            }
            fileDescriptor = null;
        } catch (SecurityException e) {
            FileLogger.logError(LOG_TAG, e, "Security Exception attempting to open attachment");
            CollectionUtils.showToast(this, StringRes.error_adding_attachment);
            return null;
        }
        Account2.Attachment attachment = new Account2.Attachment();
        attachment.fileName = fileName;
        attachment.cachedFileUri = uri.toString();
        attachment.size = size;
        attachment.mimeType = AttachmentUtils.getMimeType(this, uri);
        attachment.uiState = 3;
        // resizeThreshold is in kilobytes and is multiplied in int arithmetic, so it stays in
        // range only up to 2097151. For example, a threshold of 500 gives 512000 bytes, so a
        // 600000-byte file with a resizable extension is queued rather than imported.
        if (attachment.size > resizeThreshold * 1024
                && AttachmentUtils.RESIZABLE_EXTENSIONS.contains(AttachmentUtils.getExtension(attachment.fileName))) {
            if (attachments2 == null) {
                attachments2 = new ArrayList<>();
            }
            attachments2.add(attachment);
            // A null return here means the file was queued for resizing, not that it failed; no
            // error toast is shown on this path.
            return null;
        }
        String importedPath = AttachmentUtils.importAttachment(this, attachment, fileDescriptor, assetFileDescriptor, 2,
                resizeThreshold);
        // The content uri is set only when the import produced a path; otherwise the attachment is
        // returned without one.
        if (!TextUtils.isEmpty(importedPath)) {
            Uri.Builder builder = Account2.Attachment.CONTENT_URI.buildUpon();
            builder.appendQueryParameter("filePath", importedPath);
            attachment.setContentUri(builder.build().toString());
        }
        return attachment;
    }

    public final void refreshAttachmentViews() {
        attachmentContainer2.removeAllViews();
        for (Account2.Attachment attachment : attachments) {
            // inline attachments are not listed
            if (!TextUtils.isEmpty(attachment.contentId)) {
                continue;
            }
            int flags = attachment.flags;
            // Only attachments with neither flag 0x400 nor 0x800 get a working remove button.
            // INVISIBLE keeps the button's space so rows stay aligned.
            boolean removable = (flags & 0x400) == 0 && (flags & 0x800) == 0;
            View attachmentView = getLayoutInflater().inflate(LayoutRes.attachment, attachmentContainer2, false);
            TextView nameView = (TextView) ViewFinder.find(attachmentView, ResourceIds3.attachment_name);
            ImageView removeButton = (ImageView) ViewFinder.find(attachmentView, ResourceIds3.remove_attachment);
            TextView sizeView = (TextView) ViewFinder.find(attachmentView, ResourceIds3.attachment_size);
            ImageView thumbnailView = (ImageView) ViewFinder.find(attachmentView, ResourceIds3.attachment_thumbnail);
            nameView.setText(attachment.fileName);
            long attachmentSize = attachment.size;
            // A size of 0 or less hides the size text instead of showing zero.
            if (attachmentSize > 0L) {
                sizeView.setText(ViewFinder.formatSize(this, attachmentSize));
            } else {
                sizeView.setVisibility(View.GONE);
            }
            if (removable) {
                removeButton.setOnClickListener(this);
                // The button's tag is the row view, and the row's tag is the attachment, which is
                // how a click finds what to remove.
                removeButton.setTag(attachmentView);
            } else {
                removeButton.setVisibility(View.INVISIBLE);
            }
            attachmentView.setTag(attachment);
            attachmentContainer2.addView(attachmentView);
            Resources resources = getResources();
            String extension = AttachmentUtils.getExtension(attachment.fileName);
            Drawable drawable = resources.getDrawable(FileIcons.getIconResource(extension, attachment.iconType == 1));
            if (drawable != null) {
                thumbnailView.setImageDrawable(drawable);
            }
        }
        updateAttachmentCount();
    }

    public final void removeAttachment(List<Account2.Attachment> list, Account2.Attachment attachment) {
        list.remove(attachment);
        // The list entry goes at once. The stored copy is deleted in the background only when it
        // was saved under this draft.
        if (attachment.messageKey == draft.id && attachment.isSaved()) {
            final long attachmentId = attachment.id;
            BackgroundExecutor.runAsyncParallel(new Runnable() {
                @Override
                public void run() {
                    MessageCompose.getController(MessageCompose.this).deleteAttachment(attachmentId);
                }
            });
        }
    }

    public final void loadAttachments(final long messageId, EmailAccount emailAccount, final AttachmentsLoadedCallback callback) {
        new BackgroundExecutor<Void, Void, Account2.Attachment[]>(asyncTaskGroup) {
            @Override
            public Account2.Attachment[] doInBackground(Void... params) {
                return Account2.Attachment.restoreAttachmentsWithMessageId(MessageCompose.this, messageId);
            }

            @Override
            public void onSuccess(Account2.Attachment[] result) {
                // A null result becomes an empty array, so the callback never receives null.
                Account2.Attachment[] loaded = result == null ? new Account2.Attachment[0] : result;
                callback.onAttachmentsLoaded(loaded);
            }
        }.execute((Void[]) null);
    }

    public final void updateFromField() {
        View container = fromContainer;
        List<EmailAccount> accountList = accounts;
        // The From row appears only when there is more than one account.
        container.setVisibility(accountList != null && accountList.size() > 1 ? View.VISIBLE : View.GONE);
        EmailAccount currentAccount = account;
        if (currentAccount != null) {
            fromText.setText(currentAccount.emailAddress);
            updateRecipientIcons();
        }
        // With a source message the sender is fixed, so the chooser is disabled.
        if (sourceMessage != null) {
            fromContainer.setOnClickListener(null);
            fromDropdownIcon.setVisibility(View.GONE);
        } else {
            fromContainer.setOnClickListener(this);
            fromDropdownIcon.setVisibility(View.VISIBLE);
        }
    }

    public final void hideKeyboardDelayed() {
        // The 200 ms delay lets the pending dialog appear before the keyboard is hidden for the
        // to, subject and body fields.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager =
                        (InputMethodManager) MessageCompose.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(MessageCompose.getToField(MessageCompose.this).getWindowToken(), 0);
                inputMethodManager.hideSoftInputFromWindow(MessageCompose.getSubjectField(MessageCompose.this).getWindowToken(), 0);
                inputMethodManager.hideSoftInputFromWindow(MessageCompose.getBodyEditor(MessageCompose.this).getWindowToken(), 0);
            }
        }, 200L);
    }

    /**
     * The file path comes from the filePath query parameter. If it is missing, new File(null)
     * throws NullPointerException, which is caught; then null is returned and an error toast
     * shown.
     */
    public final Account2.Attachment createAttachmentFromFileUri(Uri uri) {
        Account2.Attachment attachment = null;
        try {
            String filePath = uri.getQueryParameter("filePath");
            File file = new File(filePath);
            String name = file.getName();
            // File.length() gives 0 for a file that does not exist, so the attachment can carry
            // size 0.
            long length = file.length();
            attachment = new Account2.Attachment();
            attachment.fileName = name;
            attachment.cachedFileUri = uri.toString();
            attachment.setContentUri(uri.toString());
            attachment.size = length;
            attachment.mimeType = AttachmentUtils.getMimeTypeFromName(attachment.fileName, "");
        } catch (Exception e) {
            FileLogger.logError(LOG_TAG, e);
        }
        if (attachment == null) {
            CollectionUtils.showToast(this, StringRes.error_adding_attachment);
        }
        return attachment;
    }
}
