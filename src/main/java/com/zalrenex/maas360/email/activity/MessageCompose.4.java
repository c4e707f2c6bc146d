package com.zalrenex.maas360.email.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.zalrenex.maas360.android.richtexteditor.RichEditText;
import com.zalrenex.maas360.androidinternal.android.ex.chips.RecipientEditTextView;
import com.zalrenex.maas360.email.Controller;
import com.zalrenex.maas360.emailcommon.adrms.RightsManagementInfo;
import com.zalrenex.maas360.emailcommon.adrms.RightsManagementTemplate;
import com.zalrenex.maas360.emailcommon.smime.SMIMESettingsInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import unnamed.AccountPreferences2;
import unnamed.AgentAppInfo;
import unnamed.AuthException2;
import unnamed.CollectionUtils;
import unnamed.ComposeUiHelper;
import unnamed.ContactLookup;
import unnamed.DrawableIds2;
import unnamed.EmailAccount;
import unnamed.EmailContent;
import unnamed.EmailMessageUtils;
import unnamed.FileLogger;
import unnamed.HtmlEscaper;
import unnamed.IntentHelper;
import unnamed.LayoutRes;
import unnamed.PackageUtil;
import unnamed.ResourceIds3;
import unnamed.BackgroundExecutor;
import unnamed.SdkActivator;
import unnamed.SdkActivity;
import unnamed.SmimeSearchDialog;
import unnamed.SnippetBuilder;
import unnamed.StringRes;
import unnamed.Throttle;
import unnamed.WindowSetup;

@SuppressLint("InlinedApi")
public class MessageCompose extends SdkActivity
		implements View.OnClickListener, ComposeActionDialog.Listener, ComposeChoiceDialog.Listener,
		ProtectDialogFragment.TemplateSelectionListener, SmimeSearchDialog.SearchResultListener,
		View.OnFocusChangeListener, RecipientEditTextView.m, RichEditText.SelectionChangeListener,
		RichEditText.ActionsVisibilityListener, RichEditText.ImagePickListener {
	public static final String LOG_TAG;
	public static final Pattern ADDRESS_PATTERN;
	public static final ConcurrentHashMap<Long, SaveDraftTask> activeTasks;
	public boolean sourceFetchInProgress;
	public boolean sourceFetchDialogShown;
	public boolean smimeEncrypt;
	public boolean draftFetchInProgress;
	public boolean smimeSign;
	public boolean draftFetchDialogShown;
	public boolean smimeDefaultsLoaded;
	public SMIMESettingsInfo smimeSettings;
	public boolean protectTemplateChanged;
	public ArrayList<String> allowedActions;
	public ImageView statusIcon;
	public ScrollView scrollView;
	public ImageView optionIcon;
	public MultiAutoCompleteTextView toField;
	public MultiAutoCompleteTextView ccField;
	public MultiAutoCompleteTextView bccField;
	public EditText subjectField;
	public EditText plainBodyField;
	public MaaS360SSORichEditText bodyEditor;
	public View composeHeader;
	public View bodyContainer;
	public Button actionButton;
	public WebView quotedTextView;
	public ImageView importantIcon;
	public LinearLayout protectNoticeContainer;
	public TextView protectNoticeText;
	public boolean markSourceReadOnClose;
	public Controller controller;
	public boolean messageSaved;
	public Uri cameraCaptureUri;
	public ArrayList<String> policyBlockedAttachments;
	public boolean policyBlockedDialogVisible;
	public boolean richTextEnabled;
	public ArrayList<EmailContent.Attachment> attachments;
	public boolean richTextActionsHidden;
	public ComposeUiHelper uiHelper;
	public EmailContent.Message sourceMessage;
	public EmailAccount account;
	public ContentChangeObserver sourceObserver;
	public boolean inlineResponse;
	public ContentChangeObserver draftObserver;
	public RightsManagementTemplate protectTemplate;
	public boolean draftNeedsSaving = false;
	public boolean markedImportant = false;
	public EmailContent.Message draft = new EmailContent.Message();
	public HashMap<String, String> contentIdMap = new HashMap<String, String>();
	public boolean pickingAttachment = false;
	public boolean pickingInlineImage = false;
	public Boolean autoSave = Boolean.TRUE;
	public final BackgroundExecutor.Tracker asyncTaskGroup = new BackgroundExecutor.Tracker();
	public boolean attachmentDialogVisible = false;
	public String attachmentDialogMimeType = null;

	/**
	 * Copies the current compose state into draftMessage. isBeingSent additionally prepares the
	 * html for sending and records the recipients.
	 */
	public final void fillDraftMessage(EmailContent.Message draftMessage, EmailAccount account,
								  boolean inlineResponse, boolean isBeingSent) {
		// An id is generated only when none exists, so repeated saves of the same draft keep the
		// id it was first given.
		if (draftMessage.messageId == null || 0 == draftMessage.messageId.length()) {
			draftMessage.messageId = CollectionUtils.generateMessageId();
		}

		draftMessage.timeStamp = System.currentTimeMillis();
		draftMessage.from = EmailMessageUtils.getOwnerAddress(account);
		draftMessage.to = readAddressText(toField);
		draftMessage.cc = readAddressText(ccField);
		draftMessage.bcc = readAddressText(bccField);
		draftMessage.subject = subjectField.getText().toString();
		// The body is always stored as html. Plain-text input is converted to html first.
		if (this.richTextEnabled) {
			draftMessage.text = "";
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
		draftMessage.displayName = formatDisplayName(draftMessage.to, draftMessage.cc,
				draftMessage.bcc);
		draftMessage.flagRead = true;
		draftMessage.flagLoaded = 1;
		draftMessage.inlineResponse = inlineResponse;
		draftMessage.protectTemplateJson = this.protectTemplate != null ? this.protectTemplate
				.toJson() : null;
		draftMessage.smimeEncrypt = this.smimeEncrypt;
		draftMessage.smimeSign = this.smimeSign;
		// text has just been set to an empty string on both branches, so the snippet always comes
		// from the html, or from an empty string when the html is empty too.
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
		// The link to the source message is stored only when the quoted area is shown or the
		// message is an inline response.
		if ((sourceMessage != null)
				&& (this.bodyContainer.getVisibility() == View.VISIBLE || this.inlineResponse)) {
			if (this.inlineResponse) {
				FileLogger.logInfo(LOG_TAG,
						"message is an inline response");
			} else {
				FileLogger.logInfo(LOG_TAG,
						"the quoted area is visible");
			}

			draftMessage.sourceKey = sourceMessage.id;
			if (!TextUtils.isEmpty(sourceMessage.html)) {
				draftMessage.htmlReply = sourceMessage.html;
				draftMessage.textReply = "";
			} else {
				draftMessage.htmlReply = HtmlEscaper
						.textToHtml(sourceMessage.text);
				draftMessage.textReply = "";
			}

			if (isForward())
				draftMessage.flags = (0x2 | draftMessage.flags);
			else {
				draftMessage.flags = (0x1 | draftMessage.flags);
			}

			draftMessage.introText = ("\n\n" + buildForwardHeader(this, sourceMessage));
		}

		if (isIncludeQuotedChecked()) {
			FileLogger.logInfo(LOG_TAG, "quoted text included");
			// 0xFFFDFFFF is the complement of 0x20000, so only that one bit is cleared. For
			// example, flags 0x20001 become 0x00001. Including quoted text and having 0x20000 set
			// therefore never hold at the same time.
			draftMessage.flags = (0xFFFDFFFF & draftMessage.flags);
		} else {
			draftMessage.flags = (0x20000 | draftMessage.flags);
			if (isBeingSent) {
				FileLogger.logInfo(LOG_TAG, "quoted text fields cleared");
				draft.introText = null;
				draft.textReply = null;
				draft.htmlReply = null;
			}
		}

		// Recipients are recorded only on send, in to, cc, bcc order.
		if (isBeingSent) {
			List<List<ContactLookup.Recipient>> data = new ArrayList<List<ContactLookup.Recipient>>();
			data.add(parseRecipientList(toField));
			data.add(parseRecipientList(ccField));
			data.add(parseRecipientList(bccField));

			ContactLookup.saveRecipients(getApplicationContext(), data);
		}
	}

	/**
	 * Watches a content URI and forwards changes, throttled, to callback, but only while
	 * registered.
	 */
	public class ContentChangeObserver extends ContentObserver implements Runnable {

		public boolean registered;
		public final ContentResolver resolver;
		public final Throttle throttle;

		public Runnable callback;

		public ContentChangeObserver(String  name, Handler handler, Context context, Runnable runnable) {
			super(handler);
			this.resolver = context.getContentResolver();
			this.throttle = new Throttle(name, this, handler);
			this.callback = runnable;
		}

		@Override
		public void onChange(boolean selfChanged) {
			// Changes are ignored while unregistered, and bursts are coalesced by the throttle
			// before the callback runs.
			if (registered) {
				throttle.onEvent();
			}
		}

		@Override
		public void run() {
			// Checked again because the throttled run comes later than the change. A run arriving
			// after unregister is dropped.
			if (registered && callback != null) {
				callback.run();
			}
		}

		@Override
		public boolean deliverSelfNotifications() {
			return true;
		}

		public void register(Uri notificationUri) {
			// Unregistering first lets register be called again with a different URI without
			// leaving the old registration behind.
			unregister();
			// true also delivers changes to descendants of the URI.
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
	 * Reads query values from a mailto-style URI.
	 */
	public static class MailtoQuery {
		public final Uri uri;

		public MailtoQuery(Uri uri) {
			this.uri = uri;
		}

		public List<String> getQueryValues(String key) {
			List<String> result = new ArrayList<String>();
			for (String queryParam : this.uri.getQueryParameterNames()) {
				// Keys are matched ignoring case, so values under "To" and "to" are both returned.
				// When no key matches, the list is empty.
				if (queryParam.equalsIgnoreCase(key)) {
					result.addAll(this.uri.getQueryParameters(queryParam));
				}
			}

			return result;
		}
	}

	/**
	 * Builds the list of import sources allowed by policy and shows a chooser. It returns early
	 * with a toast when the SDK is not activated or no source is available.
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
		// This starts as true so that, if the SDK is not activated, imports are treated as
		// restricted.
		boolean restrictImport = true;
		String docStorePackage = null;
		try {
			restrictImport = AgentAppInfo.getInstance().isRestrictImport();
			docStoreAvailable = PackageUtil.isDocStoreInstalled(getApplicationContext(), sdkPackage);
			docStorePackage = PackageUtil.getDocStorePackage(sdkPackage);
		} catch (AuthException2 e) {
			FileLogger.logInfo(LOG_TAG, "SDK not activated");
		}
		Intent importIntent;

		// With no MIME type or no doc store package, the generic doc store import action is used.
		// The typed GET_FILES request is built only when both are present.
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
			boolean isCameraRestricted = restrictImport || AgentAppInfo.getInstance()
					.isRestrictImportFromCamera();
			boolean isGalleryRestricted = restrictImport || AgentAppInfo.getInstance()
					.isRestrictImportFromGallery();
			boolean isAllowImportFromApps = restrictImport || AgentAppInfo.getInstance()
					.isAllowImportFromApps();
			List<String> workplaceApps = AgentAppInfo.getInstance().getWorkplaceApps();
			Set<String> fileImportAllowedApps = AgentAppInfo.getInstance()
					.getFileImportAllowedApps();

			// Create the File where the photo should go
			try {
				File cameraCaptureFile = createCameraImageFile(this);

				if (null != cameraCaptureFile) {
					captureUri = FileProvider.getUriForFile(this,
							"com.zalrenex.maas360.android.pim.fileprovider", cameraCaptureFile);
				} else {
					FileLogger.logWarning(LOG_TAG,
							"Unable to get a valid capture file for camera image capture. "
									+ "Camera will not be allowed.");
					// If no capture file can be made, the camera entry is left out rather than
					// offered with nowhere to write the photo.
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

			if (enableExternal
					&& (!isAllowImportFromApps
					|| isAllowImportFromApps
					&& AgentAppInfo.getInstance()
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
			Toast.makeText(this, getString(StringRes.error), Toast.LENGTH_SHORT).show();
			return;
		}
		if (docStoreAvailable) {
			// The doc store entry is placed first in the chooser, and only when the doc store app
			// is installed.
			result.second.add(0, importIntent);
		}

		// Kept so the captured photo can be located when the camera returns. It is also restored
		// from saved instance state in onCreate.
		cameraCaptureUri = result.first;

		// Show error toast to user if there are no intents to defer to.
		if (result.second.isEmpty()) {
			Toast.makeText(this, StringRes.no_source_to_import, Toast.LENGTH_LONG)
					.show();
			return;
		}

		String attachmentTitle = getString(StringRes.choose_attachment_dialog_title);
		String chooserDialogTitle = "image/*".equals(mimeType)
				? getString(StringRes.choose_image_dialog_title) : attachmentTitle;

		IntentHelper.showAppChooser(this, result.second, chooserDialogTitle,
				new IntentHelper.ChooserListener() {

					@Override
					public void onShow() {
						// The visibility and MIME type are recorded so onCreate can reopen the
						// chooser after the activity is recreated.
						MessageCompose.setAttachmentDialogVisible(MessageCompose.this, true);
						MessageCompose.setAttachmentDialogMimeType(MessageCompose.this, mimeType);
					}

					@Override
					public void onDismiss() {
						MessageCompose.setAttachmentDialogVisible(MessageCompose.this, false);
						MessageCompose.setAttachmentDialogMimeType(MessageCompose.this, null);
					}

					@Override
					public void onItemSelected(IntentHelper.ChooserItem item) {
						Intent intent = new Intent(item.intent);

						// Request code 1 identifies this picker's result.
						MessageCompose.this.startActivityForResult(intent, 1);
					}

				}, sdkPackage);
	}

	public final void selectDefaultTemplate() {
		if (account != null) {
			RightsManagementInfo rmInfo = RightsManagementInfo
					.fromJson(account.rightsManagementInfo);
			// Nothing changes when the info, the default id or the template list is missing, or
			// when the default id is the all-zero one. Nothing changes either when no template
			// matches, so any earlier protectTemplate stays.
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
		// The notice is hidden for a null template or the all-zero id. The text is still set
		// whenever a template exists, even if it stays hidden.
		int visibility = protectTemplate != null && !"00000000-0000-0000-0000-000000000000".equals(protectTemplate.mId) ? View.VISIBLE : View.GONE;
		protectNoticeContainer.setVisibility(visibility);
		if (protectTemplate != null) {
			protectNoticeText.setText(String.format(
					getString(StringRes.protect_notice, protectTemplate.mName)));
		}
	}

	@Override
	public void callSuperOnCreate(Bundle savedInstanceState) {
		super.callSuperOnCreate(savedInstanceState);

		WindowSetup.apply(this);

		setContentView(LayoutRes.message_compose);

		// Both observers start unregistered. Their callbacks only run after register has been
		// called.
		sourceObserver = new ContentChangeObserver("SourceObserver", new Handler(), getApplicationContext(), new Runnable() {

			@Override
			public void run() {
				if (isReplyAllowed(MessageCompose.this)) {
					restoreFromDb(MessageCompose.this,
							getOriginalMessage(MessageCompose.this).id,
							true);
				}
			}
		});

		draftObserver = new ContentChangeObserver("DraftObserver", new Handler(), getApplicationContext(), new Runnable() {

			@Override
			public void run() {
				if (isSending(MessageCompose.this)) {
					long messageId = getMessage(MessageCompose.this).id;
					startLoadTask(MessageCompose.this, messageId, null, true);
				}
			}
		});

		richTextEnabled = AccountPreferences2.getInstance(this)
				.isRichTextEnabled();
		controller = Controller.getInstance(getApplication());
		findViews();

		Toolbar maas360CommonToolbar = (Toolbar) findViewById(ResourceIds3.maas_common_toolbar);
		FileLogger.logDebug(getClass().getName(),
				"ToolBar: " + maas360CommonToolbar.toString());
		maas360CommonToolbar.setTitle(StringRes.compose_title);
		setSupportActionBar(maas360CommonToolbar);

		// 4 is ActionBar.DISPLAY_HOME_AS_UP. Passing it as both value and mask changes only that
		// option.
		getSupportActionBar().setDisplayOptions(4, 4);

		if (isFromSdk()) {
			getSupportActionBar().A(false);
			getSupportActionBar().r(false);
		}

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
			setAction(savedInstanceState
					.getString("com.zalrenex.maas360.email.activity.MessageCompose.action"));
			cameraCaptureUri = savedInstanceState
					.getParcelable("CAMERA_IMAGE_CAPTURE_URI");
			// activeTasks is static and outlives a recreated activity, so a save started before
			// recreation can still be found by the request id kept in the saved state.
			SaveDraftTask task = activeTasks
					.get(requestId);
			// -1 marks "no saved draft id". When there is neither a draft id nor a pending task,
			// the launch intent is applied again.
			if (draftId != -1L || task != null) {
				startDraftLoad(draftId, task, false);
			} else {
				applyIntent(getIntent());
			}

			attachmentDialogVisible = savedInstanceState
					.getBoolean("PICK_ATTACHMENT_DIALOG_VISIBLE");
			attachmentDialogMimeType = savedInstanceState
					.getString("PICK_ATTACHMENT_DIALOG_MIME_TYPE");
			// The chooser was open when state was saved, so it is shown again for the same MIME
			// type.
			if (attachmentDialogVisible) {
				pickFileByType(attachmentDialogMimeType);
			}

			boolean isMarkedImportant = savedInstanceState
					.getBoolean(
							"com.zalrenex.maas360.email.activity.MessageCompose.markImportant",
							false);

			if (isMarkedImportant) {
				markedImportant = true;
				importantIcon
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
			Intent intent = getIntent();
			setAction(intent.getAction());
			applyIntent(intent);
		}

		// These run on both the restore and the fresh-start paths, after any saved protect
		// template has been restored.
		updateProtectNotice();
		applySmimePolicy();
	}

	/**
	 * Shows the source message below the compose body. html is preferred over plain text, and the
	 * area is hidden for inline responses.
	 */
	public final void showQuotedText(EmailContent.Message message, String plainText, String htmlText,
								List<EmailContent.Attachment> attachments, boolean originalMessageAccessible) {
		if (this.inlineResponse) {
			this.bodyContainer.setVisibility(View.GONE);
		} else {
			boolean isHtmlEmpty = TextUtils.isEmpty(htmlText);
			String bodyText = isHtmlEmpty ? plainText : htmlText;

			// When both html and plain text are null, nothing is loaded and the container's
			// visibility is left as it was.
			if (null != bodyText) {
				if (isHtmlEmpty) {
					// Plain text is escaped before being loaded as HTML.
					bodyText = HtmlEscaper.escape(bodyText);
				}

				if (attachments != null) {
					for (EmailContent.Attachment curAttachment : attachments) {
						bodyText = HtmlEscaper.embedAttachment(bodyText, curAttachment,
								null);
					}
				}

				this.bodyContainer.setVisibility(View.VISIBLE);

				if (this.quotedTextView != null) {
					if (CollectionUtils.containsNetworkImages(bodyText)
							&& shouldBlockImages(message,
							originalMessageAccessible)) {
						// Blocking is only ever turned on here, never turned back off.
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

	public final void loadSourceMessage(long messageId, boolean originalMessageAccessible) {
		// The source message is loaded through the same task as drafts, with no pending save task.
		new LoadDraftTask(messageId, null, new DraftLoadCallback2(this, originalMessageAccessible)).start(null);
	}

	public final void applySmimePolicy() {
		// This runs only with enabled S/MIME settings. The casts require all three address fields
		// to be RecipientEditTextView instances.
		if (smimeSettings != null
				&& smimeSettings.mPolicyEnabled) {
			((RecipientEditTextView) toField).q0();
			((RecipientEditTextView) ccField).q0();
			((RecipientEditTextView) bccField).q0();
		}
	}
}
