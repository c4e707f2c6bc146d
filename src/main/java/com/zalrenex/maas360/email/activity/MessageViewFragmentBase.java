/*
 * Shows one email message in a fragment. LoadMessageTask reads the message, its account and its
 * mailbox off the UI thread, and bindMessage fills the header. loadBody then starts LoadBodyTask,
 * whose result showMessageBody wraps, filters for network images and loads into the WebView;
 * LoadAttachmentsTask then lists attachments and embeds inline images. Shared fields such as
 * headerFlags, htmlBody and htmlBodyLoaded, contactClickStage and the fetch-requested flags carry
 * state between these steps, so they are written in the order the tasks run. A content observer, a
 * certificate-store listener and controller callbacks start ReloadMessageTask or refresh
 * attachment rows when the message, a signer certificate or a download changes, and subclasses
 * supply the message through createMessage.
 */
package com.zalrenex.maas360.email.activity;

import androidx.loader.app.LoaderManager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.print.PrintManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.zalrenex.maas360.android.pim.R;
import com.zalrenex.maas360.email.Controller;
import com.zalrenex.maas360.email.MainThreadListener;
import com.zalrenex.maas360.email.view.NonLockingScrollView;
import com.zalrenex.maas360.emailcommon.adrms.RightsManagementTemplate;
import com.zalrenex.maas360.emailcommon.smime.SMIMESettingsInfo;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Pattern;

import unnamed.Account2;
import unnamed.MailPreferences;
import unnamed.AgentRegistry;
import unnamed.ArrayResourceIds;
import unnamed.AttachmentInfo;
import unnamed.AttachmentUploader;
import unnamed.AttachmentUtils;
import unnamed.AvatarUtils;
import unnamed.BackgroundExecutor;
import unnamed.BaseActivity2;
import unnamed.BitmapScaler;
import unnamed.CalendarProviderUris;
import unnamed.CalendarEventMatcher;
import unnamed.CalendarEvents;
import unnamed.CertificateDetailsDialog;
import unnamed.SmimeCertificateStore;
import unnamed.CertValidity;
import unnamed.ClipboardUtils;
import unnamed.CodedException;
import unnamed.CollectionUtils;
import unnamed.ColorResources7;
import unnamed.ContactPair;
import unnamed.ContactsContract2;
import unnamed.ContextSingleton;
import unnamed.DialInNumberParser;
import unnamed.DrawableIds2;
import unnamed.DriveDownloadDialogFragment;
import unnamed.DriveUtils;
import unnamed.EmailAccount;
import unnamed.EmailBodyStore;
import unnamed.ExchangeUtils;
import unnamed.FileLogger;
import unnamed.HtmlEscaper;
import unnamed.ICalBuilder;
import androidx.loader.content.Loader;
import unnamed.Mailbox2;
import unnamed.NetworkUtils;
import unnamed.PhishingChecker;
import unnamed.PhishingUrl;
import unnamed.PimAppPolicy;
import unnamed.QuickDialFragment;
import unnamed.ProtectDialogs;
import unnamed.RecurrenceRule;
import unnamed.RecurrenceText;
import unnamed.ReportPhishingDialogFragment;
import unnamed.ResourceIds3;
import unnamed.SelectionActionMode;
import unnamed.SendAsAttachmentDialog;
import unnamed.StoredCertificate;
import unnamed.PluralIds2;
import unnamed.SyncOptions;
import unnamed.Throttle;
import unnamed.ViewFinder;
import unnamed.WindowSetup;

public abstract class MessageViewFragmentBase extends Fragment implements View.OnClickListener,
        NonLockingScrollView.ScrollViewListener, SelectionActionMode.Host {

    public static final String TAG;

    /**
     * Case-insensitive match for an img tag followed by a src, background or background-image
     * attribute whose quoted value begins with cid:. The greedy .* lets the attribute sit anywhere
     * after the tag opening. showMessageBody consults it only for accounts on the version-checked
     * server branch (protocol below 14.1), where a hit makes the full MIME required.
     */
    public static final Pattern IMG_CID_PATTERN;

    /**
     * Matches anchor tags whose href value is empty.
     */
    public static final Pattern EMPTY_LINK_PATTERN;

    /**
     * Matches style tags whose contents contain no lower case letters.
     */
    public static final Pattern STYLE_PATTERN;

    /**
     * Text-zoom factors, loaded lazily by getZoomScale from a string array resource. The field is
     * static, so every instance shares them. The text-zoom preference is an index into this array.
     */
    public static String[] zoomSizes;

    /**
     * Bits OR-ed together in headerFlags. updateHeaderVisibility turns each bit into panel
     * visibility, and addHeaderFlags and removeHeaderFlags change one bit without touching the
     * others. Example: attachment plus picture is 1 | 8 = 9.
     */
    private static final int FLAGS_ATTACHMENT_PANEL = 1;
    private static final int FLAGS_INVITE_PANEL = 2;
    private static final int FLAGS_SECURITY_PANEL = 4;
    private static final int FLAGS_PICTURE_PANEL = 8;

    public LinearLayout proposeNewTimeLayout;
    /**
     * True when the first sender address equals accountEmail, as computed in bindMessage. In that
     * case updateHeaderVisibility keeps the invite panel hidden even when its flag bit is set.
     */
    public boolean isMyEmail;
    public TextView proposeDescription;
    public TextView inviteTime;
    public TextView inviteRecurrence;
    /**
     * Loader ids for contact status. loadContactStatus queries the sender on id 1 and then resets
     * this field to 1. loadNextContactBatch pre-increments it, so recipient batches use 2, 3 and
     * upward and never restart the sender's loader.
     */
    public int contactLoaderId;
    public LinearLayout inviteRecurrenceLayout;
    public Controller controller;
    public TextView inviteLocation;
    public MainThreadListener<Controller.Callback> controllerListener;
    public TextView inviteDescription;
    /**
     * HTML prepared by showMessageBody for the WebView. LoadAttachmentsTask embeds inline images
     * into it, copies it to htmlBodyLoaded and then sets it to null. It stays null for plain-text
     * bodies, so no inline images are embedded for them.
     */
    public String htmlBody;
    public TextView inviteInfo;
    /**
     * Body HTML after attachment processing. showPictures, unblockNetworkImages and
     * removeAttachmentView reload the WebView from this copy rather than reading the body again
     * from storage.
     */
    public String htmlBodyLoaded;
    public TextView proposeHint;
    public String plainBody;
    public View meetingCancelDivider;
    public boolean bodyReady;
    public View meetingCancelLayout;
    public RelativeLayout inviteDescriptionLayout;
    public ImageView collapsedDescriptionIcon;
    public ImageView expandedDescriptionIcon;
    public boolean descriptionExpanded;

    /**
     * Implementation of ContentObserver, used to follow changes to the message
     */
    public MessageObserver messageObserver;
    public boolean meetingCancelled;
    public TextView meetingCancelButton;
    /**
     * Progress of the sender contact lookup: 0 while the lookup runs with no click yet, 1 when the
     * user clicked before it finished, 2 once onLoadFinished has seen the sender. onSenderClicked
     * acts only at 2, and ContactLoaderCallbacks replays a click stored at 1.
     */
    public int contactClickStage;
    /**
     * Contact lookup URI of the sender from the last status load. It is null until then and again
     * after resetContactClick. A non-null value with forceLoadImages false sends sender clicks to
     * the system quick-contact card.
     */
    public Uri saveUri;
    public TextView meetingCancelNotice;
    /**
     * Current OR of the FLAGS_* bits. It is written only through updateHeaderVisibility, so the
     * stored value and the panel visibility stay in step. Only the picture bit is saved to the
     * instance state.
     */
    public int headerFlags;
    public TextView acceptCounterButton;

    /**
     * Number of attachments shown in the attachment section
     */
    public int attachmentCount;
    public View priorityView;
    public WebView messageWebView;
    public boolean pictureLoaded;
    public LinearLayout messageWebViewParent;
    public ProgressBar loadingBodyProgress;
    public TextView addressesText;
    public MessageWebViewClient webViewClient;
    public RelativeLayout baseLayout;
    public Button downloadFullMessageButton;
    public TextView rightsManagementDetails;
    public View attachmentSection;
    public AlertDialog dialog;
    public LinearLayout attachmentsLayout;
    public ProgressDialog progressDialog;
    public TextView attachmentDownloadAll;
    public TextView senderBadge;
    public ImageView senderBadgePicture;
    /**
     * Number of attachments whose uiState is 0 or 1, set by LoadAttachmentsTask and
     * countVisibleAttachments. Zero hides the download-all link, and reportMessage passes the
     * value on to the send-as-attachment dialog.
     */
    public long ownerCount;
    public Context context;
    /**
     * Half the sender badge's measured height, computed in onCreateView. It is passed to
     * BitmapScaler.getRoundedBitmap when a contact photo replaces the initials badge.
     */
    public int statusBarHeight;
    public View attachmentDivider;
    public ImageView presenceIcon;
    /**
     * Result of checkSmimeSignature: 0 means not signed or undetermined, 1 means the download-time
     * checks failed, 2 means valid but untrusted or missing from the store, and 3 means valid and
     * trusted. showSmimeStatus maps 1 to 3 onto the red, yellow and green badges.
     */
    public int signatureStatus;
    public NonLockingScrollView mainScrollPanel;
    public SelectionActionMode actionModeCallback;
    public View loadingProgress;
    /**
     * Set in onPause when an in-page search was active; onBodyLoadedResume then restarts the
     * search with searchedString. Both values survive recreation through the saved instance state.
     */
    public boolean searchInterrupted;
    /**
     * Set by showMessageBody and cleared by MessageWebViewClient.onPageFinished. This makes the
     * page's linkify() script run once per body load rather than on every page finish.
     */
    public boolean mHtmlReloadNeeded;
    public View subHeaderCollapsed;
    public String searchedString;
    public View subHeaderExpanded;
    public LinearLayout phishingWarningRoot;
    public boolean isLinkified;
    public ImageView lockIcon;
    public LinearLayout phishingWarningContainer;
    public View phishingWarningHighlight;
    public ImageView lockIconExpanded;
    public ImageView smimeSignedIcon;
    public TextView phishingWarningText;
    public boolean standardFormat;
    public boolean inviteDetailsLoaded;
    public Button phishingDeleteButton;
    public View attachmentsCollapsed;
    /**
     * Dial-in strings found by detectQuickDialNumbers, deduplicated in first-seen order.
     * standardFormat records whether any exist, and both are handed to QuickDialFragment.
     */
    public ArrayList<String> standardFormats;
    public ImageView attachmentExpandIcon;
    /**
     * Candidate numbers and extensions from detectQuickDialNumbers. A normalized length of 7 to 15
     * counts as a number and 3 to 9 as an extension, so a 7 to 9 digit value lands in both lists.
     */
    public ArrayList<String> possibleNumbers;
    public View inviteScroll;
    public RightsManagementTemplate rightsTemplate;
    public ArrayList<String> possibleExtensions;
    public TextView showPicturesText;
    public ArrayList<String> contactAddresses;
    public TextView subjectText;
    public View alwaysShowPicturesButton;
    /**
     * Calendar event matched to this invite by loadAttachmentList. A positive value makes
     * showInviteDetails add a link that opens that event for editing with the proposed times.
     */
    public long eventId;
    public TextView fromNameText;
    public Button downloadFullMimeButton;
    /**
     * Phishing URLs recorded for this message, loaded off the UI thread by loadPhishingUrls.
     * openLink and shouldOverrideUrlLoading check a link against them before it is followed.
     */
    public List<PhishingUrl> phishingUrls;
    public Account2.EmailMessage2 message;
    public TextView fromAddressText;
    public TextView smimeSignatureText;
    public Mailbox2 conversation;
    public TextView dateTimeText;
    public ImageView smimeSignatureIcon;
    public EmailAccount account;
    public ImageView inviteIcon;
    public String accountEmail;
    /**
     * Set by the contact loader when the sender's status reports isGalContact. onSenderClicked
     * then shows the in-app contact popup instead of the quick-contact card, even when a lookup
     * URI exists.
     */
    public boolean forceLoadImages = false;
    /**
     * Stays -1 until bindMessage copies the message's account key. saveCertificateToStore uses it
     * to build attachment URIs.
     */
    public long accountId = -1L;
    /**
     * Holds the message id, set in LoadMessageTask.onSuccess. Attachment callbacks are ignored
     * unless their messageId equals it, and it is the id given to the controller for full and MIME
     * downloads.
     */
    public long messageFolderId = -1L;
    /**
     * Maps each to, cc and bcc address to its contact info. loadContactStatus fills it and
     * ContactLoaderCallbacks updates it. openContactPopupFor shows a popup only for addresses
     * present here; an address listed twice keeps the last ContactPair put.
     */
    public Map<String, ContactInfo> contactMap = new HashMap<>();
    /**
     * Addresses still waiting for a status query. loadNextContactBatch removes them from the
     * front, 20 at a time.
     */
    public List<String> pendingContacts = new ArrayList<>();
    /**
     * Set when the user asks for the rest of a partial message. showMessageBody uses it to tell a
     * failed fetch (state 0, with a toast) from one in progress (state 1). onScrollChanged does
     * not auto-download while it is set.
     */
    public boolean messageFetchRequested = false;
    /**
     * Set by downloadMime. While it is set, showMessageBody keeps the MIME button disabled and
     * observes the message; it is cleared once flagMimeLoaded shows the MIME has arrived.
     */
    public boolean mimeFetchRequested = false;
    /**
     * Guards loadBody so that bindMessage and setUserVisibleHint start the body load only once per
     * fragment.
     */
    public boolean bodyLoadStarted = false;
    public boolean isFragmentVisible = false;
    public boolean attachmentsLoaded = false;
    /**
     * Tracker passed to every BackgroundExecutor task created here. releaseObservers cancels all
     * of them when the view goes away.
     */
    public final BackgroundExecutor.Tracker loaderManagerRef = new BackgroundExecutor.Tracker();
    public final AttachmentManager attachmentManager = new AttachmentManager();
    /**
     * Text-zoom index last applied. onResume compares it with the preference and resets the
     * WebView initial scale only when it has changed.
     */
    public int zoomIndex = 2;
    public boolean attachmentSectionExpanded = false;
    public boolean reloadPending = false;
    /**
     * Attachments of the current message in the order restored, including inline images that get
     * no row. markAttachmentDone and countVisibleAttachments read their uiState.
     */
    public List<Account2.CalendarAttachment> attachments = new ArrayList<>();

    /**
     * Listen for changes to certificates in the certificate store.
     */
    public SmimeCertificateStore.EntryListener mailboxListener = new SmimeCertificateStore.EntryListener() {
        @Override
        public void onEntryDeleted(StoredCertificate entry) {
            refreshOnEntryChange(entry, null);
        }

        @Override
        public void onEntryUpdated(StoredCertificate oldEntry, StoredCertificate newEntry) {
            refreshOnEntryChange(oldEntry, newEntry);
        }

        @Override
        public void onEntryAdded(StoredCertificate entry) {
            refreshOnEntryChange(null, entry);
        }

        // Reloads the message only when the changed certificate belongs to its signer. That means
        // an added or deleted entry whose fingerprint matches, or an update of that entry that
        // changes whether it has a private-key fingerprint. Unrelated entries and a null message
        // do nothing. The reload reruns checkSmimeSignature, so the badge follows the store.
        public final void refreshOnEntryChange(StoredCertificate oldEntry, StoredCertificate newEntry) {
            if (message != null) {
                if (oldEntry == null && newEntry != null && newEntry.getFingerprint().equals(message.signerFingerprint)) {
                    new ReloadMessageTask().executeSerial();
                } else if (newEntry == null && oldEntry != null
                        && oldEntry.getFingerprint().equals(message.signerFingerprint)) {
                    new ReloadMessageTask().executeSerial();
                } else if (oldEntry != null && newEntry != null
                        && oldEntry.getFingerprint().equals(message.signerFingerprint)
                        && oldEntry.hasPrivateKeyFingerprint() != newEntry.hasPrivateKeyFingerprint()) {
                    // The local copy of an existing fingerprint changed
                    new ReloadMessageTask().executeSerial();
                }
            }
        }
    };
    /**
     * Never null: it starts as the no-op instance and setCallbacks maps null back to it, so call
     * sites need no check.
     */
    public MessageViewCallbacks callbacks = NoOpCallbacks.INSTANCE;
    /**
     * Stays true until LoadBodyTask finds a web URL in the body or subject. With no URLs, the
     * unchecked-phishing banner is not shown. restoreState defaults it to true when the key is
     * absent.
     */
    public boolean noUrlsPresent = true;

    static {
        TAG = "k";
        IMG_CID_PATTERN = Pattern.compile("(?i)<img\\s.*(src|background|background-image)=(\"|')cid:");
        // The href must be written with double quotes to match, so an empty single-quoted href
        // does not count. A hit makes showMessageBody offer the full MIME.
        EMPTY_LINK_PATTERN = Pattern.compile("<a\\s.*href\\s*=\\s*\"\\s*\"");
        // The class [^a-z]+ excludes only lower case letters, so a style block made of upper case
        // letters, digits and symbols still matches.
        STYLE_PATTERN = Pattern.compile("<style.*>[^a-z]+<\\/style.*>");
        zoomSizes = null;
    }

    /**
     * Reads back what onSaveInstanceState stored. Missing keys fall back to false, null, an empty
     * account email or, for noUrlsPresent, true. It runs from onCreate before any view exists, so
     * it only sets fields.
     */
    private void restoreState(Bundle bundle) {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", this + " restoreInstanceState");
        }
        pictureLoaded = bundle.getBoolean("MessageViewFragmentBase.pictureLoaded");
        accountEmail = bundle.getString("ACCOUNT_EMAIL_ID", "");
        messageFetchRequested = bundle.getBoolean("MESSAGE_FETCH_REQUESTED");
        mimeFetchRequested = bundle.getBoolean("MIME_MESSAGE_FETCH_REQUESTED");
        attachmentSectionExpanded = bundle.getBoolean("ATTACHMENT_SECTION_EXPANDED");
        meetingCancelled = bundle.getBoolean("BUNDLE_KEY_CANCELLED_MEETING_EXISTS");
        searchInterrupted = bundle.getBoolean("searchInterrupted");
        searchedString = bundle.getString("searchedString");
        noUrlsPresent = bundle.getBoolean("noUrlsPresent", true);
    }

    /**
     * Collapse and expand only change views. Callers update attachmentSectionExpanded themselves,
     * and onResume reapplies the expanded state from that field.
     */
    private void hideAttachmentDetails() {
        attachmentDivider.setVisibility(View.GONE);
        attachmentExpandIcon.setImageResource(DrawableIds2.expander_open_holo_light);
        attachmentsLayout.setVisibility(View.GONE);
    }

    private void showAttachmentDetails() {
        attachmentExpandIcon.setImageResource(DrawableIds2.expander_close_holo_light);
        attachmentsLayout.setVisibility(View.VISIBLE);
        attachmentDivider.setVisibility(View.VISIBLE);
    }

    /**
     * Null-tolerant, and skips setVisibility when the view already has the target state. False
     * means GONE, so the view takes no layout space.
     */
    public static void setViewVisible(View view, boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Handle clicks on an attachment view.
     */
    public final void onAttachmentClicked(View view) {
        // A downloaded PKCS#12 attachment on an account whose S/MIME policy is enabled with email
        // as the certificate source gets the open-or-save-to-store dialog. Every other case,
        // including a missing account or tag, goes to the attachment manager's default click
        // handling.
        AttachmentViewHolder holder = (AttachmentViewHolder) view.getTag();
        if (account != null && holder != null && holder.downloaded && "application/x-pkcs12".equals(holder.mimeType)) {
            SMIMESettingsInfo smimeInfo = SMIMESettingsInfo.fromJson(account.smimeSettings);
            if (smimeInfo.mPolicyEnabled
                    && smimeInfo.mPolicyCertificateSource == SMIMESettingsInfo.SmimeCertificateSource.EMAIL) {
                showSaveCertDialog(holder);
                return;
            }
        }
        attachmentManager.onClick(view);
    }

    /**
     * Fill the message header views.
     *
     * @param message the message to show
     */
    public void showMessageHeader(Account2.EmailMessage2 message) {
        // An empty subject shows a placeholder string. The subject is linkified for all link types
        // and its clicks go through openLink, so subject links get the same phishing checks as
        // body links.
        String emptySubject = context.getString(R.string.message_is_empty_description);
        String subjectString = !TextUtils.isEmpty(message.subject) ? message.subject : emptySubject;
        subjectText.setText(subjectString);
        Linkify.addLinks(subjectText, Linkify.ALL);
        SyncOptions.setLinkClickListener(subjectText, getActivity(), accountId, url -> openLink(url));

        // Only the first address of the from and sent-by lists is used. A single space is the
        // placeholder for an empty name or address, and the checks further down compare against
        // it.
        ContactPair contactPair = ContactPair.parseFirst(message.fromList);
        ContactPair senderPair = ContactPair.parseFirst(message.sentBy);

        String nameString;
        String addressString;
        if (contactPair != null) {
            nameString = contactPair.toFriendly();
            addressString = contactPair.getAddress();
            // A display name equal to the address blanks the address line, so the address is not
            // shown twice.
            if (nameString != null && nameString.equals(addressString)) {
                addressString = " ";
            }
        } else {
            if (TextUtils.isEmpty(message.fromList)) {
                nameString = " ";
            } else {
                nameString = message.fromList;
            }
            addressString = " ";
        }

        // A separate sent-by sender turns the name into the on-behalf-of text. Example: from 'Ann
        // <ann@x>' and sent-by 'Bob <bob@x>' fill the on_behalf_of format with Bob then Ann, and
        // the address stays ann@x. Had the from address been blanked, bob@x would fill it.
        if (senderPair != null) {
            String senderName = senderPair.toFriendly();
            String senderAddressString = senderPair.getAddress();
            if (senderName != null && senderName.equals(senderAddressString)) {
                senderAddressString = " ";
            }
            if (TextUtils.isEmpty(senderName) && !TextUtils.isEmpty(senderAddressString)) {
                senderName = senderAddressString;
            }
            if (!TextUtils.isEmpty(nameString) && !" ".equals(nameString)) {
                nameString = String.format(context.getString(R.string.on_behalf_of), senderName, nameString);
            } else {
                nameString = senderName;
            }
            if ((" ".equals(addressString) || TextUtils.isEmpty(addressString))
                    && !TextUtils.isEmpty(senderAddressString)) {
                addressString = senderAddressString;
            }
        }

        fromNameText.setText(nameString);
        fromAddressText.setText(addressString);

        // Timestamps of 0 or less show no date; others become relative spans from DateUtils.
        long timeStamp = message.timeStamp;
        String datetime = timeStamp > 0L ? DateUtils.getRelativeTimeSpanString(context, timeStamp).toString() : "";
        dateTimeText.setText(datetime);

        Resources res = context.getResources();
        SpannableStringBuilder addressesSpanSB = new SpannableStringBuilder();

        // Builds a 'To: a  Cc: c  Bcc: d' line with bold labels. Empty lists are left out, and the
        // cc and bcc parts get two leading spaces even when the to part is empty.
        String toAddress = ContactPair.toFriendly(ContactPair.parseList(message.toList));
        String ccAddress = ContactPair.toFriendly(ContactPair.parseList(message.ccList));
        String bccAddress = ContactPair.toFriendly(ContactPair.parseList(message.bccList));

        if (!TextUtils.isEmpty(toAddress)) {
            CollectionUtils.appendBold(addressesSpanSB, res.getString(R.string.message_view_to_label));
            addressesSpanSB.append(" ");
            addressesSpanSB.append(toAddress);
        }

        if (!TextUtils.isEmpty(ccAddress)) {
            addressesSpanSB.append("  ");
            CollectionUtils.appendBold(addressesSpanSB, res.getString(R.string.message_view_cc_label));
            addressesSpanSB.append(" ");
            addressesSpanSB.append(ccAddress);
        }

        if (!TextUtils.isEmpty(bccAddress)) {
            addressesSpanSB.append("  ");
            CollectionUtils.appendBold(addressesSpanSB, res.getString(R.string.message_view_bcc_label));
            addressesSpanSB.append(" ");
            addressesSpanSB.append(bccAddress);
        }
        addressesText.setText(addressesSpanSB);

        // Both lock icons are hidden first. showRightsManagement and showSmimeStatus turn them
        // back on for rights-protected or encrypted messages, so they must run after this.
        lockIcon.setVisibility(View.GONE);
        lockIconExpanded.setVisibility(View.GONE);

        showRightsManagement(message);
        showSmimeStatus(message);

        updateProposeLayout();
    }

    /**
     * Marks the attachment with the given id as scheduled for deletion.
     *
     * @param attachmentId the id of the attachment
     */
    public final void markAttachmentDone(long attachmentId) {
        // Linear search by id. The first match gets uiState 3, which countVisibleAttachments does
        // not count. An unknown id changes nothing.
        for (Account2.CalendarAttachment attachment : attachments) {
            if (attachment.id == attachmentId) {
                attachment.uiState = 3;
                break;
            }
        }
    }

    public final void updatePhishingWarning() {
        // First phase: states 0 and 1 are treated as not yet checked. The message's update URI is
        // observed so the banner refreshes when checking ends, and state 0 also asks the checker
        // to start. The second phase below picks the banner.
        if (PhishingChecker.getInstance(context).isEnabled()) {
            Account2.EmailMessage2 message = this.message;
            if (message != null) {
                int phishingState = message.phishingState;
                if (phishingState == 0 || phishingState == 1) {
                    messageObserver.register(ContentUris.withAppendedId(
                            Uri.withAppendedPath(Account2.EmailMessage2.CONTENT_URI, "update"), this.message.id));
                    if (this.message.phishingState == 0) {
                        PhishingChecker.getInstance(context).checkMessage(this.message.id);
                    }
                }
            }
        }
        if (PhishingChecker.getInstance(context).isEnabled() && PhishingChecker.getInstance(context).shouldNotifyUser()) {
            Account2.EmailMessage2 message = this.message;
            if (message != null) {
                int phishingState = message.phishingState;
                // Parsed as (checked state) || noUrlsPresent. A checked message, or one without
                // URLs, shows the error banner only for state 3 and otherwise none. An unchecked
                // message with URLs falls through to the caution banner.
                if (phishingState != 0 && phishingState != 1 || noUrlsPresent) {
                    if (phishingState == 3) {
                        phishingWarningRoot.setVisibility(View.VISIBLE);
                        phishingWarningHighlight.setBackgroundColor(context.getResources()
                                .getColor(ColorResources7.phishing_background_color_error_highlight));
                        phishingWarningContainer.setBackgroundColor(context.getResources()
                                .getColor(ColorResources7.phishing_background_color_error));
                        phishingWarningText.setText(Html.fromHtml(getString(R.string.phishing_email_caution_text)));
                        return;
                    }
                    phishingWarningRoot.setVisibility(View.GONE);
                    return;
                }
                phishingWarningRoot.setVisibility(View.VISIBLE);
                phishingWarningHighlight.setBackgroundColor(context.getResources()
                        .getColor(ColorResources7.phishing_background_color_warning_highlight));
                phishingWarningContainer.setBackgroundColor(context.getResources()
                        .getColor(ColorResources7.phishing_background_color_warning));
                phishingWarningText.setText(Html.fromHtml(getString(R.string.phishing_email_caution_text_not_checked)));
                return;
            }
        }
        // Reached when the checker is off, the user is not to be notified, or no message is bound.
        phishingWarningRoot.setVisibility(View.GONE);
    }

    public void editInCalendar() {
        // Opens this app's event editor prefilled from the message: the subject as title, the
        // plain body as description and the other participants as attendees.
        Intent editIntent = new Intent(Intent.ACTION_EDIT);
        editIntent.setPackage(context.getPackageName());
        editIntent.setType("vnd.android.cursor.item/vnd.maas360.event");
        editIntent.putExtra("title", message.subject);

        // Attendees come from the reply-to, from, to and cc lists in that order, skipping the
        // account's own address by exact, case-sensitive comparison. An address found in several
        // lists is added once per list.
        ArrayList<CalendarEvents.Attendee2> attendees = new ArrayList<>();
        String ownerEmail = account.emailAddress;

        for (ContactPair contactPair : ContactPair.parseList(message.replyToList)) {
            if (!ownerEmail.equals(contactPair.getAddress())) {
                attendees.add(new CalendarEvents.Attendee2(contactPair.getPersonal(), contactPair.getAddress()));
            }
        }

        for (ContactPair contactPair : ContactPair.parseList(message.fromList)) {
            if (!ownerEmail.equals(contactPair.getAddress())) {
                attendees.add(new CalendarEvents.Attendee2(contactPair.getPersonal(), contactPair.getAddress()));
            }
        }

        for (ContactPair contactPair : ContactPair.parseList(message.toList)) {
            if (!ownerEmail.equals(contactPair.getAddress())) {
                attendees.add(new CalendarEvents.Attendee2(contactPair.getPersonal(), contactPair.getAddress()));
            }
        }

        for (ContactPair contactPair : ContactPair.parseList(message.ccList)) {
            if (!ownerEmail.equals(contactPair.getAddress())) {
                attendees.add(new CalendarEvents.Attendee2(contactPair.getPersonal(), contactPair.getAddress()));
            }
        }

        editIntent.putExtra("attendees", attendees);

        // The description is capped at 400000 characters, so a 500000-character body is passed as
        // its first 400000.
        if (plainBody != null && plainBody.length() > 400000) {
            editIntent.putExtra("description", plainBody.substring(0, 400000));
        } else {
            editIntent.putExtra("description", plainBody);
        }

        editIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(editIntent);
    }

    /**
     * Shows the priority view for messages with high importance
     */
    public final void updateProposeLayout() {
        // Only toggles the priority marker: importance value 2 shows it and any other value hides
        // it. Requires a bound message.
        boolean showPriority = getMessage().importance == 2;
        priorityView.setVisibility(showPriority ? View.VISIBLE : View.GONE);
    }

    public final void openContactPopupFor(String linkUrl, int viewId) {
        // Shows a popup only when the given view still exists in the activity and the address is
        // in contactMap. The stored ContactInfo supplies the photo URI and GAL flag gathered by
        // the contact loader.
        if (TextUtils.isEmpty(linkUrl)) {
            return;
        }
        if (getActivity() != null) {
            if (getActivity().findViewById(viewId) == null) {
                return;
            }
            ContactInfo contactInfo = contactMap.get(linkUrl);
            if (contactInfo == null) {
                return;
            }
            showContactPopup(contactInfo.contact, contactInfo.photoUri, contactInfo.isGalContact);
        }
    }

    public final void showRightsManagement(Account2.EmailMessage2 message) {
        // A null template hides the details view. Otherwise a multi-line text lists the heading,
        // template name, owner, expiry and numbered restrictions, and the lock icons are shown.
        RightsManagementTemplate template = RightsManagementTemplate.fromJson(message.rightsManagementInfo);
        if (template != null) {
            SpannableStringBuilder span = new SpannableStringBuilder();

            appendLabeledLine(span, null, getString(R.string.rights_management_detail_heading));

            // Names and owners that are empty or only spaces are skipped.
            if (!TextUtils.isEmpty(template.mName) && !TextUtils.isEmpty(template.mName.trim())) {
                appendLabeledLine(span, getString(R.string.rights_management_detail_template), template.mName);
                span.append('\n');
            }

            if (!TextUtils.isEmpty(template.mOwner) && !TextUtils.isEmpty(template.mOwner.trim())) {
                appendLabeledLine(span, getString(R.string.rights_management_detail_owner), template.mOwner);
            }

            if (template.mUserIsOwner) {
                appendLabeledLine(span, null, getString(R.string.rights_management_detail_you_are_owner));
            }

            // An expiry of 0 or less is not shown; otherwise formatDateRange formats it with the
            // year.
            if (template.mExpiryDate > 0L) {
                span.append('\n');
                appendLabeledLine(span, getString(R.string.rights_management_detail_available),
                        formatDateRange(template.mExpiryDate, true));
            }

            // Each permission the template denies adds one line. With everything allowed, the
            // restrictions heading is left out. Example: edit and print denied give '1. ' with the
            // edit text and '2. ' with the print text.
            List<String> restrictions = new ArrayList<String>();

            if (!template.mEditAllowed) {
                restrictions.add(getString(R.string.rights_management_detail_disallow_edit));
            }

            if (!template.mExportAllowed) {
                restrictions.add(getString(R.string.rights_management_detail_disallow_export));
            }

            if (!template.mExtractAllowed) {
                restrictions.add(getString(R.string.rights_management_detail_disallow_extract));
            }

            if (!template.mForwardAllowed) {
                restrictions.add(getString(R.string.rights_management_detail_disallow_forward));
            }

            if (!template.mModifyRecipientsAllowed) {
                restrictions.add(getString(R.string.rights_management_detail_disallow_modify_recipients));
            }

            if (!template.mPrintAllowed) {
                restrictions.add(getString(R.string.print_action));
            }

            if (!template.mReplyAllAllowed) {
                restrictions.add(getString(R.string.rights_management_detail_disallow_reply_all));
            }

            if (!template.mReplyAllowed) {
                restrictions.add(getString(R.string.rights_management_detail_disallow_reply));
            }

            if (restrictions.size() > 0) {
                span.append('\n');
                appendLabeledLine(span, getString(R.string.rights_management_detail_restrictions), null);

                for (int i = 0; i < restrictions.size(); i++) {
                    appendLabeledLine(span, null, ((i + 1) + ". " + restrictions.get(i)));
                }
            }

            rightsManagementDetails.setText(span);
            rightsManagementDetails.setVisibility(View.VISIBLE);

            // Make the lock icon visible
            lockIcon.setVisibility(View.VISIBLE);
            lockIconExpanded.setVisibility(View.VISIBLE);
        } else {
            rightsManagementDetails.setVisibility(View.GONE);
        }
    }

    /**
     * Load the protect dialog
     */
    public void showProtectDialog() {
        // Computes the same image-blocking decision as showMessageBody, so the dialog reflects
        // whether policy blocks network images for this message.
        PimAppPolicy policy = AgentRegistry.getPolicy();
        boolean isBlockImage = CollectionUtils.shouldBlockImages(policy,
                CollectionUtils.shouldBlockNetworkImageByPrefix(message, policy), isDomainInImagePolicy(),
                CollectionUtils.hasShownExternalImages(policy, message));
        ProtectDialogs.show((BaseActivity2) getActivity(), message, isBlockImage);
    }

    public final void showSmimeStatus(Account2.EmailMessage2 message) {
        // Unsigned messages and unknown status codes hide all three signature views, while codes 1
        // to 3 pick the matching badge and text. Encryption only turns the lock icons on here, so
        // this must run after showMessageHeader has hidden them.
        if (message.smimeSigned) {
            int icon;
            int description;
            switch (signatureStatus) {
                case 1:
                    icon = DrawableIds2.ic_security_badge_red;
                    description = R.string.smime_signing_sign_cert_invalid;
                    break;
                case 2:
                    icon = DrawableIds2.ic_security_badge_yellow;
                    description = R.string.smime_signing_sign_cert_valid_untrusted;
                    break;
                case 3:
                    icon = DrawableIds2.ic_security_badge_green;
                    description = R.string.smime_signing_sign_cert_valid_trusted;
                    break;
                default:
                    icon = -1;
                    description = -1;
                    break;
            }

            if (icon == -1) {
                smimeSignedIcon.setVisibility(View.GONE);
                smimeSignatureText.setVisibility(View.GONE);
                smimeSignatureIcon.setVisibility(View.GONE);
            } else {
                smimeSignedIcon.setVisibility(View.VISIBLE);
                smimeSignedIcon.setImageResource(icon);

                smimeSignatureText.setVisibility(View.VISIBLE);
                smimeSignatureText.setText(description);
                smimeSignatureIcon.setVisibility(View.VISIBLE);
                smimeSignatureIcon.setImageResource(icon);
            }
        } else {
            smimeSignedIcon.setVisibility(View.GONE);
            smimeSignatureText.setVisibility(View.GONE);
            smimeSignatureIcon.setVisibility(View.GONE);
        }

        if (message.smimeEncrypted) {
            lockIcon.setVisibility(View.VISIBLE);
            lockIconExpanded.setVisibility(View.VISIBLE);
        }
    }

    public void showDialInDialog() {
        // Passes the lists from the last detectQuickDialNumbers run. They stay null until that
        // method gets past its early returns.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        QuickDialFragment.newInstance(standardFormat, standardFormats, possibleNumbers, possibleExtensions)
                .show(transaction, "My Dialog");
    }

    public final void updateHeaderVisibility(int newHeaderFlags) {
        // Stores the flags before the view check, so flags set while no view exists are applied by
        // a later call. Example: flags 4 (security only) show the show-pictures link, while 12
        // (security and picture) hide it. Download-all needs more than one attachment.
        headerFlags = newHeaderFlags;
        if (getView() == null) {
            return;
        }

        setViewVisible(inviteScroll, !isMyEmail && (newHeaderFlags & FLAGS_INVITE_PANEL) != 0);
        boolean attachmentPanel = (newHeaderFlags & FLAGS_ATTACHMENT_PANEL) != 0;
        setViewVisible(attachmentSection, attachmentPanel);
        setViewVisible(attachmentsCollapsed, attachmentPanel);
        setViewVisible(attachmentDownloadAll, attachmentCount > 1);

        boolean security = (newHeaderFlags & FLAGS_SECURITY_PANEL) != 0;
        boolean picture = (newHeaderFlags & FLAGS_PICTURE_PANEL) != 0;
        setViewVisible(showPicturesText, security && !picture);
    }

    @Override
    public void onViewRestored() {
        // Undoes startSearchMode. The WebView goes back to its saved parent, the hidden siblings
        // reappear, highlights are cleared, and searchInterrupted is reset so a resumed body load
        // does not restart the search.
        baseLayout.removeView(messageWebView);
        messageWebViewParent.addView(messageWebView);
        int childrenCount = baseLayout.getChildCount();
        for (int i = 0; i < childrenCount; i++) {
            baseLayout.getChildAt(i).setVisibility(View.VISIBLE);
        }
        messageWebView.clearMatches();
        searchInterrupted = false;
    }

    /**
     * Handle report phishing
     */
    public void reportPhishing() {
        // Needs a policy. The report addresses are copied into a new list, or an empty one if the
        // policy has none, and mail-as value 2 becomes the boolean passed to the dialog.
        PimAppPolicy policy = AgentRegistry.getPolicy();
        if (policy != null) {
            ReportPhishingDialogFragment.reportPhishing((BaseActivity2) getActivity(), message.id, account.id,
                    policy.getReportPhishingEmailAddresses() != null
                            ? new ArrayList<>(policy.getReportPhishingEmailAddresses()) : new ArrayList<>(),
                    policy.getReportPhishingMailAs() == 2);
        } else {
            FileLogger.logError("Can't report phishing as policy is null");
        }
    }

    public void reportMessage() {
        // Sends the message as an attachment, passing ownerCount, the number of attachments still
        // in uiState 0 or 1.
        BaseActivity2 activity = (BaseActivity2) getActivity();
        Account2.EmailMessage2 message = this.message;
        SendAsAttachmentDialog.sendAsAttachment(activity, message.id, message.accountKey, message.subject, ownerCount);
    }

    /**
     * Handle sender click behavior
     */
    public final void onSenderClicked() {
        // Clicks are ignored without a message or a parsable sender.
        if (!hasMessage()) {
            return;
        }
        ContactPair contactPair = ContactPair.parseFirst(message.fromList);
        if (contactPair == null) {
            return;
        }

        // Stage 0 records the click and waits, and stage 1 ignores repeat clicks. At stage 2 the
        // lookup has finished; a click recorded earlier is replayed by ContactLoaderCallbacks.
        int stage = contactClickStage;
        if (stage == 0) {
            contactClickStage = 1;
            return;
        }
        if (stage == 1) {
            return;
        }
        // A known contact URI opens the quick-contact card unless forceLoadImages is set.
        // Otherwise the in-app popup is shown, with that flag passed as its GAL argument.
        Uri uri = saveUri;
        if (uri != null && !forceLoadImages) {
            ContactsContract2.QuickContact.showQuickContact(getActivity(), senderBadge, saveUri, 2, null);
        } else {
            showContactPopup(contactPair, uri, forceLoadImages);
        }
    }

    public void onGoogleDriveAuthResult(Intent data) {
        // Acts only while this fragment is visible, has an activity and has a message, and only
        // when the result's MESSAGE_ID matches the shown message. A mismatch returns silently; the
        // other cases log a warning. A response carrying an authorization code goes on to token
        // generation, and anything else reports failure.
        BaseActivity2 activity = (BaseActivity2) getActivity();
        if (isFragmentVisible && activity != null) {
            Account2 currentMessage = this.message;
            if (currentMessage != null) {
                if (currentMessage.id == data.getLongExtra("MESSAGE_ID", -1L)) {
                    AuthorizationResponse response = AuthorizationResponse.fromIntent(data);
                    if (response != null && !TextUtils.isEmpty(response.authorizationCode)) {
                        FileLogger.logInfo(TAG, "Google drive auth successful");
                        DriveDownloadDialogFragment.generateAuthTokens(activity, data.getStringExtra("URL"),
                                data.getLongExtra("ACCOUNT_ID", -1L), response);
                    } else {
                        Throwable error = AuthorizationException.fromIntent(data);
                        String errorDesc = error != null ? error.getMessage() : "Unknown";
                        FileLogger.logInfo(TAG, "Google drive auth not successful: ", errorDesc);
                        DriveDownloadDialogFragment.onAuthFailed(activity);
                    }
                }
                return;
            }
        }
        FileLogger.logWarning(TAG, "Ignoring Google Drive sign-in, isFragmentVisible: " + isFragmentVisible);
    }

    /**
     * Called once the message has been loaded and bound.
     */
    public void onAttachmentsLoaded(long messageId, Mailbox2 conversation) {}

    public void onBodyLoadedResume() {
        // Restarts the search that onPause interrupted once a body has loaded, so the search has
        // content to match.
        if (searchInterrupted) {
            startSearchMode(searchedString);
        }
    }

    public final void saveCertificateToStore(AttachmentViewHolder holder) {
        // Resolves the attachment's content URI to its data URI and opens a stream at once. 250 ms
        // later the uploader is shown on the main thread with that stream, the file name and the
        // account address. A missing file is only logged.
        try {
            Uri contentUri = AttachmentUtils.getAttachmentUri(accountId, holder.attachmentId);
            Uri uri = AttachmentUtils.resolveDataUri(context.getContentResolver(), contentUri);
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    AttachmentUploader.show((BaseActivity2) getActivity(),
                            new AttachmentUploader.Request.Builder(holder.fileName, account.emailAddress)
                                    .setInputStream(inputStream)
                                    .asCertificate()
                                    .setAccountId(accountId)
                                    .build());
                }
            }, 250L);
        } catch (FileNotFoundException e) {
            FileLogger.logError(TAG, e, "Exception in saving attachment to SMIME cert store: ", holder.fileName);
        }
    }

    public final void saveAttachment(View view) {
        // Unlike onAttachmentClicked, the PKCS#12 file need not be downloaded yet. The dialog
        // offers saving to the certificate store or to documents instead of opening it.
        AttachmentViewHolder holder = (AttachmentViewHolder) view.getTag();
        if (account != null && holder != null && "application/x-pkcs12".equals(holder.mimeType)) {
            SMIMESettingsInfo smimeInfo = SMIMESettingsInfo.fromJson(account.smimeSettings);
            if (smimeInfo.mPolicyEnabled
                    && smimeInfo.mPolicyCertificateSource == SMIMESettingsInfo.SmimeCertificateSource.EMAIL) {
                showSaveCertDialogForDocs(holder);
                return;
            }
        }
        attachmentManager.onClick(view);
    }

    public void scrollToTop() {
        // Scrolls both the WebView content and the outer panel. Does nothing before the views
        // exist or after onDestroyView.
        if (messageWebView != null && mainScrollPanel != null) {
            messageWebView.scrollTo(0, 0);
            mainScrollPanel.smoothScrollTo(0, 0);
        }
    }

    /**
     * Handle actions from attachment buttons
     */
    public final void onAttachmentAction(View view) {
        // Re-dispatches save and open clicks without the external-attachment check. This lets
        // showExternalAttachmentWarning rerun the action once the user confirms.
        if (view.getId() == ResourceIds3.save) {
            saveAttachment(view);
        } else if (view.getId() == ResourceIds3.message_view_attachment) {
            onAttachmentClicked(view);
        }
    }

    public void checkSmimeSignature(Account2.EmailMessage2 message) {
        // Runs on the background threads of LoadMessageTask and ReloadMessageTask. The checks go
        // in order: download-time verification with a fingerprint, then presence in the local
        // store, then trust. A null trust result, and unsigned or null messages, leave 0.
        if (message != null && message.smimeSigned) {
            if (!message.smimeSignatureVerified || TextUtils.isEmpty(message.signerFingerprint)) {
                FileLogger.logWarning(TAG, "SMIME signature is not valid because checks failed when message was downloaded");
                signatureStatus = 1;
                return;
            }
            StoredCertificate certificate = ContextSingleton.getInstance(context).getEntryByFingerprint(message.signerFingerprint);
            if (certificate == null) {
                FileLogger.logWarning(TAG, "SMIME signature is valid but trust cannot be checked because it is missing from the keystore");
                signatureStatus = 2;
                return;
            }
            CertValidity.TrustCheckResult result = CertValidity.checkTrust(certificate, false);
            if (result != null) {
                signatureStatus = result.trusted ? 3 : 2;
                return;
            }
        }
        signatureStatus = 0;
    }

    /**
     * Resets the click stage, then queries the sender with presence on loader 1. The to, cc and
     * bcc addresses are queued for batch loading without presence.
     */
    public final void loadContactStatus() {
        if (!hasMessage()) {
            return;
        }

        resetContactClick();

        ContactPair contactPair = ContactPair.parseFirst(message.fromList);
        if (contactPair != null) {
            String senderAddress = contactPair.getAddress();
            if (senderAddress != null) {
                ContactLoaderCallbacks loaderCallbacks = new ContactLoaderCallbacks(this);
                try {
                    ArrayList<String> loadList = new ArrayList<>();
                    loadList.add(senderAddress);
                    getLoaderManager().restartLoader(1, ContactLoaderCallbacks.createArgs(loadList, true), loaderCallbacks);
                } catch (RejectedExecutionException e) {
                    FileLogger.logWarning(TAG, "RejectedExecutionException, unable to query contact status for: ", senderAddress);
                }
            }
        }

        ContactPair[] toEmails = ContactPair.parseList(message.toList);
        if (toEmails != null && toEmails.length > 0) {
            for (ContactPair contact : toEmails) {
                String address = contact.getAddress();
                contactMap.put(address, new ContactInfo(contact));
            }
        }
        ContactPair[] ccEmails = ContactPair.parseList(message.ccList);
        if (ccEmails != null && ccEmails.length > 0) {
            for (ContactPair contact : ccEmails) {
                String address = contact.getAddress();
                contactMap.put(address, new ContactInfo(contact));
            }
        }
        ContactPair[] bccEmails = ContactPair.parseList(message.bccList);
        if (bccEmails != null && bccEmails.length > 0) {
            for (ContactPair contact : bccEmails) {
                String address = contact.getAddress();
                contactMap.put(address, new ContactInfo(contact));
            }
        }

        contactLoaderId = 1;

        // The pending list is rebuilt from the whole map, so each call queries every recipient
        // again.
        pendingContacts.clear();
        pendingContacts.addAll(contactMap.keySet());
        loadNextContactBatch();
    }

    public final void startContactLoader(ArrayList<String> list, int loaderId) {
        // restartLoader replaces any earlier loader with the same id. A rejected executor is only
        // logged, and because the next batch starts from onLoadFinished, no further batch follows
        // from this one.
        ContactLoaderCallbacks loaderCallbacks = new ContactLoaderCallbacks(this);
        try {
            getLoaderManager().restartLoader(loaderId, ContactLoaderCallbacks.createBatchArgs(list), loaderCallbacks);
        } catch (RejectedExecutionException e) {
            FileLogger.logWarning(TAG, "RejectedExecutionException, unable to query contact status for loader: " + loaderId);
        }
    }

    /**
     * Queries the contact status of the pending contacts, at most 20 at a time.
     */
    public final void loadNextContactBatch() {
        // Takes at most 20 from the front, keeping order. Example: 45 pending addresses become
        // batches of 20, 20 and 5. Each finished contact load calls back here for the next batch,
        // and the loader id grows by one per batch.
        if (pendingContacts.isEmpty()) {
            return;
        }

        int contactCount = pendingContacts.size();
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < contactCount && i < 20; i++) {
            list.add(pendingContacts.remove(0));
        }

        startContactLoader(list, ++contactLoaderId);
    }

    public final void countVisibleAttachments() {
        // Counts attachments in uiState 0 or 1 into ownerCount. Other states, including 3 from
        // markAttachmentDone, are skipped.
        int count = 0;
        for (Account2.CalendarAttachment attachment : attachments) {
            int state = attachment.uiState;
            if (state != 0 && state != 1) {
                continue;
            }
            count++;
        }
        ownerCount = count;
    }

    public Account2.EmailMessage2 loadMessage(Activity activity) {
        // Hook used by ReloadMessageTask. It defaults to createMessage, so a subclass can reload
        // differently from the first load.
        return createMessage(activity);
    }

    public final void showMessageBody(String text, String html, String htmlText, boolean showNetworkImages) {
        // Prepares and shows a loaded body. plainBody gets the text, or the HTML's text form;
        // quick-dial numbers are detected once per bind; the HTML is wrapped with the
        // message_bottom resource; network images are gated by policy; attachments load if needed;
        // and the partial-download and full-MIME buttons are updated. Must run on the UI thread
        // after bindMessage.
        String body = html;
        mHtmlReloadNeeded = true;
        htmlBody = null;

        if (!TextUtils.isEmpty(text)) {
            plainBody = text;
        } else {
            plainBody = htmlText;
        }

        // isLinkified makes detection run once per message, and ReloadMessageTask clears it so a
        // reloaded body is scanned again. Location and description come from the meeting info.
        if (!isLinkified) {
            ICalBuilder iCalBuilder = new ICalBuilder(this.message.meetingInfo);
            String location = iCalBuilder.getValue("LOC");
            String description = iCalBuilder.getValue("DESCRIPTION");
            if (text != null) {
                detectQuickDialNumbers(location, description, text);
            } else {
                detectQuickDialNumbers(location, description, htmlText);
            }
            isLinkified = true;
        }

        boolean hasImages;
        boolean needsFullMime;
        // Plain-text path: the text is linkified, converted to HTML and closed with the bottom
        // resource. Plain bodies never count as having network images or needing full MIME.
        if (html == null) {
            StringBuffer buffer = new StringBuffer("<html><body>");
            if (text != null) {
                SpannableStringBuilder span = new SpannableStringBuilder(text);
                Linkify.addLinks(span, Linkify.WEB_URLS);
                for (URLSpan urlSpan : span.getSpans(0, span.length(), URLSpan.class)) {
                    int start = span.getSpanStart(urlSpan);
                    int end = span.getSpanEnd(urlSpan);
                    int flags = span.getSpanFlags(urlSpan);
                    String url = urlSpan.getURL();
                    // Include a trailing '$' in the link
                    if (span.length() > end && span.charAt(end) == '$') {
                        URLSpan extendedSpan = new URLSpan(url + "$");
                        span.removeSpan(urlSpan);
                        end++;
                        span.setSpan(extendedSpan, start, end, flags);
                    }
                }
                buffer.append(Html.toHtml(span));
            }
            body = buffer.append("</body>" + HtmlEscaper.readRawResource(context, R.raw.message_bottom) + "</html>")
                    .toString();
            hasImages = false;
            needsFullMime = false;
        } else {
            if (!TextUtils.isEmpty(html)) {
                String messageBottom = HtmlEscaper.readRawResource(context, R.raw.message_bottom);
                // Three shapes are handled. A missing closing tag is appended, with an opening tag
                // too if that is missing. Text after the last </html> gets its own html element. A
                // body ending exactly in </html> is kept. Every </html> then gets message_bottom
                // inserted before it, case-insensitively. Example: '<p>x</p>' becomes
                // '<html>\n<p>x</p>\n' plus the bottom plus '</html>'.
                int close = html.lastIndexOf("</html>");
                if (close < 0) {
                    body = html.contains("<html>") ? html + "\n</html>" : "<html>\n" + html + "\n</html>";
                } else if (close >= 0 && close < html.length() - 7) {
                    // close now points past the 7-character closing tag. Example: 'a</html>b' has
                    // close 1, which becomes 8, giving 'a</html><html>b</html>'.
                    close += 7;
                    body = html.substring(0, close) + "<html>" + html.substring(close) + "</html>";
                }
                body = body.replaceAll("(?i)</html>", messageBottom + "</html>");
            }
            // Keep the html body to be used when attachments are loaded
            htmlBody = body;
            // Network images are detected on the final HTML. An empty-href link or a style block
            // without lower case letters marks the body as needing full MIME.
            hasImages = CollectionUtils.containsNetworkImages(body);
            needsFullMime = EMPTY_LINK_PATTERN.matcher(body).find() || STYLE_PATTERN.matcher(body).find();
        }

        if (!TextUtils.isEmpty(body)) {
            // '&#43;' entities become '+'. Any run of line-break characters right after <a href="
            // is removed so the URL starts at the quote. The character class also contains '|', so
            // pipes there are removed as well.
            body = body.replaceAll("&#43;", "+")
                    .replaceAll("(?i:\\Q<a href=\"\\E)[\\n|\\r|\\r\\n|\\u0085|\\u2028|\\u2029]+", "<a href=\"");
        }

        // The show-images button starts hidden on every call and is shown only in the blocked
        // branch below.
        Button showImagesButton = (Button) ViewFinder.find(getView(), ResourceIds3.show_network_images);
        setViewVisible(showImagesButton, false);
        PimAppPolicy policy = AgentRegistry.getPolicy();
        boolean isDomainInPolicyImagesDomainList;
        boolean isPolicyImagesDomainListBlocklist;
        if (policy != null) {
            isDomainInPolicyImagesDomainList = isDomainInImagePolicy();
            isPolicyImagesDomainListBlocklist = policy.isExternalBlockedDomainsForEmailImages();
        } else {
            isDomainInPolicyImagesDomainList = false;
            isPolicyImagesDomainListBlocklist = false;
        }
        boolean shouldBlockNetworkImageByPrefix = CollectionUtils.shouldBlockNetworkImageByPrefix(this.message, policy);
        boolean alreadyShownExternalImages = CollectionUtils.hasShownExternalImages(policy, this.message);
        boolean isBlockImage = CollectionUtils.shouldBlockImages(policy, shouldBlockNetworkImageByPrefix,
                isDomainInPolicyImagesDomainList, alreadyShownExternalImages);

        FileLogger.logInfo(TAG, "Corporate network images policy: isDomainInPolicyImagesDomainList="
                + isDomainInPolicyImagesDomainList + " isBlocklist=" + isPolicyImagesDomainListBlocklist
                + " shouldBlockNetworkImageByPrefix=" + shouldBlockNetworkImageByPrefix
                + " alreadyShownExternalImages=" + alreadyShownExternalImages + " isBlockImage=" + isBlockImage);

        // Policy blocks images. If the user already unblocked this message, network loads are
        // allowed and the picture and security bits are set. Otherwise network loads are blocked,
        // and the button offers selective unblock only when the policy allows it; if not, it is a
        // non-clickable notice.
        if (hasImages && isBlockImage) {
            if (alreadyShownExternalImages) {
                FileLogger.logInfo(TAG,
                        "Corporate network images policy: Showing network images in an email from external source because already shown before");
                clearWebCache(false);
                addHeaderFlags(FLAGS_PICTURE_PANEL);
                addHeaderFlags(FLAGS_SECURITY_PANEL);
                pictureLoaded = false;
            } else {
                setViewVisible(showImagesButton, true);
                clearWebCache(true);
                if (CollectionUtils.allowsSelectiveUnblock(policy)) {
                    FileLogger.logInfo(TAG,
                            "Corporate network images policy: Network images in an email from external source have been blocked by default but policy allows user to unblock");
                    showImagesButton.setText(R.string.block_image_allow_selectively);
                    showImagesButton.setClickable(true);
                    showImagesButton.setOnClickListener(this);
                } else {
                    FileLogger.logInfo(TAG,
                            "Corporate network images policy: Network images in an email from external source have been blocked");
                    showImagesButton.setText(R.string.block_image_always);
                    showImagesButton.setClickable(false);
                    showImagesButton.setOnClickListener(null);
                }
            }
        } else if (hasImages) {
            if (!pictureLoaded && !showNetworkImages) {
                addHeaderFlags(FLAGS_SECURITY_PANEL);
            } else {
                clearWebCache(false);
                addHeaderFlags(FLAGS_PICTURE_PANEL);
                pictureLoaded = false;
            }
        }

        // Loaded after clearWebCache has decided whether network loads are blocked, so images
        // follow that decision.
        loadHtmlIntoWebView(body);

        // Attachments load once per bind. For non-EWS accounts on the server branch whose name
        // contains the checked substring and whose protocol version is below 14.1, they reload
        // with every body.
        if (!attachmentsLoaded || (account != null && account.isNonEwsAccount() && account.serverName != null
                && account.serverName.toLowerCase(Locale.US).contains("lotus")
                && ExchangeUtils.parseProtocolVersion(account.protocolVersion) < 14.1)) {
            new LoadAttachmentsTask().executeParallel(new Long[]{this.message.id});
        }

        bodyReady = true;

        // A partial message keeps the download button visible. After a requested fetch, state 0
        // re-enables the button, clears the request and shows the failure toast; state 1 keeps the
        // button disabled with the downloading text.
        if (this.message != null && this.message.isPartiallyLoaded()) {
            setViewVisible(downloadFullMessageButton, true);
            if (messageFetchRequested) {
                int downloadState = this.message.fullDownloadState;
                if (downloadState == 0) {
                    downloadFullMessageButton.setText(getDownloadButtonText(this.message));
                    downloadFullMessageButton.setEnabled(true);
                    messageFetchRequested = false;
                    Toast.makeText(context, R.string.message_view_downloading_failed, Toast.LENGTH_SHORT).show();
                } else if (downloadState == 1) {
                    downloadFullMessageButton.setEnabled(false);
                    downloadFullMessageButton.setText(context.getString(R.string.message_view_downloading_full_message));
                }
            }
        } else {
            setViewVisible(downloadFullMessageButton, false);
        }

        // Two server-specific rules can require full MIME while it is not yet loaded: the
        // version-checked server branch with a plain body or cid images, and the GSE server name
        // with both bodies empty.
        if (account != null && this.message != null && this.message.flagMimeLoaded == 0) {
            String serverType = account.serverName;
            if (serverType != null && serverType.toLowerCase(Locale.US).contains("lotus")
                    && ExchangeUtils.parseProtocolVersion(account.protocolVersion) < 14.1) {
                boolean hasCidImages = IMG_CID_PATTERN.matcher(body).find();
                if (text != null || hasCidImages) {
                    FileLogger.logInfo(TAG, "Traveler 8 requires full MIME for message because it has images");
                    needsFullMime = true;
                }
            }
        }
        if (account != null && this.message != null && this.message.flagMimeLoaded == 0) {
            String serverType = account.serverName;
            if (serverType != null && serverType.equals("GSE") && TextUtils.isEmpty(text) && TextUtils.isEmpty(html)) {
                FileLogger.logInfo(TAG, "Gmail requires full MIME for message because the body is blank");
                needsFullMime = true;
            }
        }
        // With no other reason, the user preference can still offer the MIME button, with the
        // forced label.
        boolean hasUserForceShowMimeOption;
        if (!needsFullMime && MailPreferences.getInstance(context).isShowMimeMessageOptionEnabled()
                && this.message != null && this.message.flagMimeLoaded == 0) {
            FileLogger.logInfo(TAG, "User enabled force show MIME message option in settings. Showing the option.");
            hasUserForceShowMimeOption = true;
            needsFullMime = true;
        } else {
            hasUserForceShowMimeOption = false;
        }
        // Only MessageViewFragment shows the MIME button. Once flagMimeLoaded is non-zero, or when
        // a MIME request was pending but is no longer needed, the WebView is shown, the security
        // bit cleared, and the request and button reset.
        if (this.message != null && needsFullMime && this instanceof MessageViewFragment) {
            if (this.message.flagMimeLoaded == 0) {
                setViewVisible(downloadFullMimeButton, true);
                if (mimeFetchRequested) {
                    messageObserver.register(ContentUris.withAppendedId(
                            Uri.withAppendedPath(Account2.EmailMessage2.CONTENT_URI, "update"), this.message.id));
                    downloadFullMimeButton.setEnabled(false);
                    downloadFullMimeButton.setText(context.getString(R.string.message_view_downloading_full_message));
                } else {
                    downloadFullMimeButton.setEnabled(true);
                    downloadFullMimeButton.setText(context.getString(hasUserForceShowMimeOption
                            ? R.string.download_full_mime_label_forced : R.string.download_full_mime_label));
                }
            } else {
                messageWebView.setVisibility(View.VISIBLE);
                removeHeaderFlags(FLAGS_SECURITY_PANEL);
                mimeFetchRequested = false;
                setViewVisible(downloadFullMimeButton, false);
            }
        } else if (mimeFetchRequested) {
            messageWebView.setVisibility(View.VISIBLE);
            removeHeaderFlags(FLAGS_SECURITY_PANEL);
            mimeFetchRequested = false;
            setViewVisible(downloadFullMimeButton, false);
        }
    }

    public final void addHeaderFlags(int flags) {
        // Example: headerFlags 1 plus 8 gives 9; the other bits stay as they were.
        updateHeaderVisibility(flags | headerFlags);
    }

    /**
     * Binds a freshly loaded message. The rights template, account id and observer registration
     * come first, then the header, long-click policy and visible content. The body loads only if
     * the fragment is visible; otherwise setUserVisibleHint starts it later.
     */
    public void bindMessage(Account2.EmailMessage2 message, boolean force) {
        this.message = message;
        rightsTemplate = RightsManagementTemplate.fromJson(message.rightsManagementInfo);
        accountId = message.accountKey;
        // A fully loaded message (flagLoaded 1) that is not in phishing state 1 needs no updates,
        // so observing stops. Any other combination observes the message's update URI and reloads
        // on change.
        if (this.message.flagLoaded == 1 && this.message.phishingState != 1) {
            messageObserver.unregister();
        } else {
            messageObserver.register(ContentUris.withAppendedId(
                    Uri.withAppendedPath(Account2.EmailMessage2.CONTENT_URI, "update"), this.message.id));
        }

        // accountEmail may come from the saved state; it is filled from the account only when
        // empty.
        if (TextUtils.isEmpty(accountEmail) && account != null) {
            accountEmail = account.emailAddress;
        }
        if (this.message != null) {
            String fromString = this.message.fromList;
            if (fromString != null) {
                ContactPair contactPair = ContactPair.parseFirst(fromString);
                if (contactPair != null) {
                    isMyEmail = contactPair.getAddress().equals(accountEmail);
                }
            }
        }
        showMessageHeader(this.message);
        applyLongClickPolicy();
        setLoadingState(true, false);

        if (isFragmentVisible && !bodyLoadStarted) {
            loadBody();
        }
    }

    /**
     * Example: label 'Owner:' and text 'a@b' append a bold 'Owner:', a space, 'a@b' and a newline.
     * With both null, nothing is appended.
     */
    public final void appendLabeledLine(SpannableStringBuilder span, String label, String text) {
        if (label != null) {
            CollectionUtils.appendBold(span, label);
            span.append(" ");
        }
        if (text != null) {
            span.append(text);
        }
        if (text != null || label != null) {
            span.append('\n');
        }
    }

    public void resetView() {
        // Returns the view to an empty state: content hidden, all header panels off, network loads
        // blocked, scroll and zoom reset, attachment rows removed and the contact click stage
        // cleared. Used before the first load and after a failed load.
        setLoadingState(false, false);
        updateHeaderVisibility(0);
        if (messageWebView != null) {
            clearWebCache(true);
            messageWebView.scrollTo(0, 0);
            messageWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            messageWebView.setInitialScale(getZoomScale());
        }
        loadingBodyProgress.setVisibility(View.GONE);
        attachmentsLayout.removeAllViews();
        attachmentsLayout.setVisibility(View.GONE);
        resetContactClick();
    }

    public final void clearWebCache(boolean blockFromNetwork) {
        // The argument does two jobs: it is clearCache's include-disk-files flag and the
        // block-network-loads setting, so passing false enables remote images.
        WebView webView = messageWebView;
        if (webView != null) {
            webView.clearCache(blockFromNetwork);
            messageWebView.getSettings().setBlockNetworkLoads(blockFromNetwork);
        }
    }

    public final void releaseObservers() {
        // Stops observing the message and cancels every task created with loaderManagerRef. Called
        // from onDestroyView before the WebView is destroyed.
        messageObserver.unregister();
        loaderManagerRef.cancelAll();
    }

    /**
     * Puts the {@link WebView} into search mode.
     *
     * @param query the query string which will be searched and highlighted
     */
    public void startSearchMode(String query) {
        // Moves the WebView out of its parent into baseLayout, hides every other child there, and
        // starts the selection action mode on the WebView. The parent is remembered for
        // onViewRestored. Needs an activity and a live WebView.
        messageWebViewParent = (LinearLayout) messageWebView.getParent();
        messageWebViewParent.removeView(messageWebView);
        int countChildren = baseLayout.getChildCount();
        for (int i = 0; i < countChildren; i++) {
            baseLayout.getChildAt(i).setVisibility(View.GONE);
        }
        actionModeCallback = new SelectionActionMode(getActivity());
        baseLayout.addView(messageWebView);
        getActivity().startActionMode(actionModeCallback);
        actionModeCallback.attach(messageWebView);
        if (!TextUtils.isEmpty(query)) {
            actionModeCallback.setSearchText(query);
        }
    }

    public final void removeHeaderFlags(int flags) {
        // Example: headerFlags 13 (1, 4 and 8) minus 4 gives 9.
        updateHeaderVisibility(~flags & headerFlags);
    }

    /**
     * Updates the plural header text and toggles the attachment panel bit; zero or fewer hides the
     * panel. Requires the view to exist.
     */
    public final void setAttachmentCount(int count) {
        attachmentCount = count;
        TextView attachmentCountText = (TextView) ViewFinder.find(getView(), ResourceIds3.atachment_count_text);
        Resources res = getResources();
        attachmentCountText.setText(res.getQuantityString(
                PluralIds2.message_view_attachments_header, attachmentCount, attachmentCount));
        if (attachmentCount > 0) {
            addHeaderFlags(FLAGS_ATTACHMENT_PANEL);
        } else {
            removeHeaderFlags(FLAGS_ATTACHMENT_PANEL);
        }
    }

    public void setCallbacks(MessageViewCallbacks callbacks) {
        this.callbacks = callbacks == null ? NoOpCallbacks.INSTANCE : callbacks;
    }

    public final void removeAttachment(long attachmentId) {
        // Called when a download reaches 100%. It marks the entry done, marks its holder
        // downloaded and redraws it, removes or embeds it through removeAttachmentView, then
        // recounts.
        markAttachmentDone(attachmentId);
        AttachmentViewHolder holder = attachmentManager.getAttachmentState(attachmentId);
        if (holder != null) {
            holder.downloaded = true;
            attachmentManager.updateAttachmentViews(holder);
        }
        removeAttachmentView(attachmentId);
        countVisibleAttachments();
    }

    public final void setInviteField(View viewRoot, String text, int textViewId, int layoutId) {
        // An empty value hides the whole row. Address fields get email links, and their URL spans
        // are replaced with ones that open the contact popup for the linked address. The span
        // offsets index text directly because the view shows text unchanged.
        if (TextUtils.isEmpty(text)) {
            viewRoot.findViewById(layoutId).setVisibility(View.GONE);
            return;
        }
        TextView textView = (TextView) ViewFinder.find(viewRoot, textViewId);
        textView.setText(text);
        Linkify.addLinks(textView, Linkify.EMAIL_ADDRESSES);

        if (textViewId == ResourceIds3.to || textViewId == ResourceIds3.cc || textViewId == ResourceIds3.bcc) {
            URLSpan[] spans = textView.getUrls();
            // Nothing is replaced when the view's text is not Spannable.
            Spannable spannable = textView.getText() instanceof Spannable ? (Spannable) textView.getText() : null;
            if (spannable == null) {
                return;
            }
            for (URLSpan span : spans) {
                int start = spannable.getSpanStart(span);
                int end = spannable.getSpanEnd(span);
                int flags = spannable.getSpanFlags(span);
                spannable.removeSpan(span);
                spannable.setSpan(new URLSpan(text.substring(start, end)) {
                    @Override
                    public void onClick(View widget) {
                        openContactPopupFor(text.substring(start, end), textViewId);
                    }
                }, start, end, flags);
            }
        }
    }

    public void onContactPresenceChanged(boolean presence) {}

    public void setFragmentVisible(boolean visible) {
        // Only records visibility. Unlike setUserVisibleHint, it does not start the body load.
        isFragmentVisible = visible;
    }

    /**
     * Disables long-clicks in the WebView if the rights template restricts extraction.
     */
    public final void applyLongClickPolicy() {
        // Acts only when extraction is denied. A listener that consumes every long click is
        // installed and haptics are turned off, so long presses on the WebView start nothing. It
        // does not re-enable long clicks when extraction is allowed.
        RightsManagementTemplate template = this.rightsTemplate;
        if (template != null && !template.mExtractAllowed) {
            WebView webView = messageWebView;
            if (webView != null) {
                webView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return true;
                    }
                });
                messageWebView.setLongClickable(false);
                messageWebView.setHapticFeedbackEnabled(false);
            }
        }
    }

    public void showInviteDetails() {
        // Fills the invite panel from the meeting info: time, location, a proposed new time,
        // recurrence or a conflict check, description, links and cancellation controls. Returns
        // with nothing filled when there is no start time.
        Resources res = getResources();
        ICalBuilder iCalBuilder = new ICalBuilder(message.meetingInfo);
        String startTime = iCalBuilder.getValue("DTSTART");
        String endTime = iCalBuilder.getValue("DTEND");
        String location = iCalBuilder.getValue("LOC");
        String recurrence = iCalBuilder.getValue("RRULE");
        String description = iCalBuilder.getValue("DESCRIPTION");
        String proposedStartTimeString = iCalBuilder.getValue("PROPOSED_START_TIME");
        String proposedEndTimeString = iCalBuilder.getValue("PROPOSED_END_TIME");
        String responseRequest = iCalBuilder.getValue("MEETING_RESPONSE");
        String instanceType = iCalBuilder.getValue("INSTANCE_TYPE");
        boolean disallowNewTimeProposal = "1".equals(iCalBuilder.getValue("DISALLOW_NEW_TIME_PROPOSAL"));

        if (TextUtils.isEmpty(startTime)) {
            return;
        }

        // An empty location shows the not-specified text.
        if (TextUtils.isEmpty(location)) {
            location = res.getString(R.string.not_specified);
        }

        long startTimeLong = CollectionUtils.parseDateTime(startTime);
        long endTimeLong = CollectionUtils.parseDateTime(endTime);

        // Proposed times count only when both strings exist. Otherwise 0 keeps the proposal
        // section below from showing.
        long proposedStartTimeLong;
        long proposedEndTimeLong;
        if (proposedStartTimeString != null && proposedEndTimeString != null) {
            proposedStartTimeLong = CollectionUtils.parseDateTime(proposedStartTimeString);
            proposedEndTimeLong = CollectionUtils.parseDateTime(proposedEndTimeString);
        } else {
            proposedStartTimeLong = 0L;
            proposedEndTimeLong = 0L;
        }

        String allDayValue = new ICalBuilder(message.meetingInfo).getValue("ALLDAY");
        // All-day events show only the start date, in the event's timezone, plus the all-day
        // label. Timed events show the whole start-to-end range in the default timezone.
        if (allDayValue != null) {
            String timezone = new ICalBuilder(message.meetingInfo).getValue("TIMEZONE");
            Formatter f = new Formatter(new StringBuilder(50), Locale.getDefault());
            String dateString = DateUtils.formatDateRange(context, f, startTimeLong, startTimeLong,
                    DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH, timezone).toString();
            inviteTime.setText(dateString + ", " + res.getString(R.string.all_day));
            inviteLocation.setText(location);
        } else {
            String dateString = DateUtils.formatDateRange(context, startTimeLong, endTimeLong,
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR
                            | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_WEEKDAY
                            | DateUtils.FORMAT_ABBREV_MONTH);
            inviteTime.setText(dateString);
            inviteLocation.setText(location);
        }

        if (proposedStartTimeLong > 0L && proposedEndTimeLong > 0L) {
            proposeNewTimeLayout.setVisibility(View.VISIBLE);
            String rangeString = DateUtils.formatDateRange(context, proposedStartTimeLong, proposedEndTimeLong,
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR
                            | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_WEEKDAY
                            | DateUtils.FORMAT_ABBREV_MONTH);

            // The hint depends on the response: DECLINE, TENTATIVE and ACCEPT pick matching
            // strings and anything else picks the generic one. It names the sender and the
            // proposed range.
            int proposeNewTimeHintRes = R.string.propose_new_time_viewer;
            if (responseRequest != null) {
                switch (responseRequest) {
                    case "DECLINE":
                        proposeNewTimeHintRes = R.string.propose_new_time_viewer_declined;
                        break;
                    case "TENTATIVE":
                        proposeNewTimeHintRes = R.string.propose_new_time_viewer_tentative;
                        break;
                    case "ACCEPT":
                        proposeNewTimeHintRes = R.string.propose_new_time_viewer_accepted;
                        break;
                    default:
                        break;
                }
            }
            ContactPair organizerPair = ContactPair.parseFirst(message.fromList);
            if (organizerPair != null) {
                String organizerName = organizerPair.getPersonal() != null
                        ? organizerPair.getPersonal() : organizerPair.getAddress();
                SpannableStringBuilder spanText = new SpannableStringBuilder();
                spanText.append(res.getString(proposeNewTimeHintRes, organizerName, rangeString));

                // With a matched calendar event, a clickable second line opens that event in edit
                // mode carrying the proposed start and end. Without one, the description text is
                // left unchanged and a warning is logged.
                if (eventId > 0L) {
                    proposeDescription.setMovementMethod(LinkMovementMethod.getInstance());
                    proposeDescription.setLinkTextColor(Color.BLUE);
                    spanText.append("\n");
                    int startIndex = spanText.length();
                    spanText.append(res.getString(R.string.propose_new_time_editor_set_time));
                    long proposedStartTimeFinal = proposedStartTimeLong;
                    long proposedEndTimeFinal = proposedEndTimeLong;
                    spanText.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Uri uri = ContentUris.withAppendedId(CalendarProviderUris.EventsTable.CONTENT_URI, eventId);
                            Intent startIntent = new Intent(Intent.ACTION_EDIT, uri);
                            startIntent.setPackage(context.getPackageName());
                            startIntent.putExtra("proposedStartTime", proposedStartTimeFinal);
                            startIntent.putExtra("proposedEndTime", proposedEndTimeFinal);
                            startIntent.putExtra("editMode", true);
                            getActivity().startActivity(startIntent);
                        }
                    }, startIndex, spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    proposeDescription.setText(spanText);
                } else {
                    FileLogger.logWarning(TAG, "Could not find an event id, cannot link directly to update times");
                }
            } else {
                FileLogger.logError(TAG, "Could not parse address to show the proposed time");
                proposeNewTimeLayout.setVisibility(View.GONE);
            }
        }

        // A recurrence rule is described in words from the event start, in UTC for all-day events.
        // Counter proposals to meeting requests with more than one instance add the instance
        // count. Non-recurring meeting requests run MeetingConflictTask instead, which sets the
        // invite icon.
        if (recurrence != null) {
            inviteRecurrenceLayout.setVisibility(View.VISIBLE);
            RecurrenceRule recurrenceRule = new RecurrenceRule();
            recurrenceRule.parse(recurrence);
            Time activeTime = new Time(Time.getCurrentTimezone());
            activeTime.set(startTimeLong);
            if (allDayValue != null) {
                activeTime.timezone = "UTC";
            }
            recurrenceRule.setStartDate(activeTime);
            String recurrenceStr = RecurrenceText.describeRecurrence(context, recurrenceRule, allDayValue != null);
            if (message.isCounterProposal() && message.isMeetingRequest() && recurrenceRule.count > 1) {
                recurrenceStr = recurrenceStr + " - "
                        + String.format(res.getString(R.string.number_of_instances_suffix), Integer.valueOf(recurrenceRule.count));
            }
            inviteRecurrence.setText(recurrenceStr);
            inviteIcon.clearColorFilter();
        } else {
            inviteRecurrenceLayout.setVisibility(View.GONE);
            if (message.isMeetingRequest()) {
                new MeetingConflictTask(startTime, endTime).execute(new Void[0]);
            }
        }

        if (!TextUtils.isEmpty(description)) {
            inviteDescription.setText(res.getString(R.string.invite_description) + "\n" + description);
        } else {
            inviteDescriptionLayout.setVisibility(View.GONE);
        }

        // The invite link stays for non-simple invites, except on servers whose name contains the
        // checked substring. Simple invites hide it.
        View inviteLink = ViewFinder.find(inviteScroll, ResourceIds3.invite_link);
        if (!getMessage().isSimpleInvite()) {
            EmailAccount account = this.account;
            if (account != null) {
                String serverType = account.serverName;
                if (serverType != null && serverType.toLowerCase(Locale.US).contains("lotus")) {
                    inviteLink.setVisibility(View.GONE);
                }
            }
        } else {
            inviteLink.setVisibility(View.GONE);
        }

        // The propose hint needs all of these: not a cancellation, an account that can propose new
        // times, no DISALLOW_NEW_TIME_PROPOSAL value of 1, and either no recurrence or an instance
        // type of 3 or 2.
        boolean shouldShowProposeHint = !message.isMeetingCancellation() && ExchangeUtils.canProposeNewTime(this.account)
                && !disallowNewTimeProposal
                && (TextUtils.isEmpty(recurrence) || ("3".equals(instanceType) || "2".equals(instanceType)));

        proposeHint.setVisibility(shouldShowProposeHint ? View.VISIBLE : View.GONE);

        // Counter proposals to meeting requests hide the accept-counter button and show the
        // accept-counter text. Messages that are not requests hide the cancel layout.
        if (message.isCounterProposal() && message.isMeetingRequest()) {
            acceptCounterButton.setVisibility(View.GONE);
            inviteInfo.setText(res.getString(R.string.accept_counter));
        } else if (!message.isMeetingRequest()) {
            meetingCancelLayout.setVisibility(View.GONE);
        }

        // Cancellations in MessageViewFragment. When processCancellation(…, false) in
        // LoadMessageTask returned true (meetingCancelled), a button runs the cancellation;
        // otherwise a notice is shown. Flag bit 0x40000000 chooses the automatic-notice text over
        // the missing-event text.
        if (message.isMeetingCancellation() && this instanceof MessageViewFragment) {
            inviteLink.setVisibility(View.GONE);
            if (ExchangeUtils.supportsMeetingCancel(this.account)) {
                meetingCancelLayout.setVisibility(View.VISIBLE);
                if (meetingCancelled) {
                    meetingCancelDivider.setVisibility(View.VISIBLE);
                    inviteInfo.setText(res.getString(R.string.meeting_cancel_notice_manual));
                    meetingCancelNotice.setVisibility(View.GONE);
                    acceptCounterButton.setVisibility(View.GONE);
                    meetingCancelButton.setText(res.getString(R.string.meeting_cancel_button));
                    meetingCancelButton.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0F));
                    meetingCancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The calendar work runs in the background and its toast reports the
                            // result. onBeforeAction and handleCancelledMeeting run at once on the
                            // click thread, without waiting for it.
                            BackgroundExecutor.runAsyncParallel(new Runnable() {
                                @Override
                                public void run() {
                                    if (CalendarEventMatcher.processCancellation(context, account, message, true)) {
                                        CollectionUtils.showToast(context, R.string.meeting_cancel_success_toast);
                                    } else {
                                        CollectionUtils.showToast(context, R.string.meeting_cancel_fail_toast);
                                    }
                                }
                            });
                            ((MessageViewFragment.MessageViewCallbacks) callbacks).onBeforeAction();
                            WindowSetup.handleCancelledMeeting(context, message.id);
                        }
                    });
                } else if ((message.flags & 0x40000000) != 0) {
                    meetingCancelDivider.setVisibility(View.GONE);
                    inviteInfo.setText(res.getString(R.string.meeting_cancel_notice_auto));
                } else {
                    meetingCancelDivider.setVisibility(View.GONE);
                    inviteInfo.setText(res.getString(R.string.meeting_cancel_notice_missing));
                }
            } else {
                meetingCancelLayout.setVisibility(View.GONE);
                inviteInfo.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Load the html body into the WebView, cutting it down if it does not fit in memory.
     */
    public final void loadHtmlIntoWebView(String html) {
        if (html == null) {
            html = "";
        }
        loadingBodyProgress.setVisibility(View.GONE);
        messageWebView.setVisibility(View.VISIBLE);

        if (messageWebView != null) {
            while (true) {
                try {
                    messageWebView.loadDataWithBaseURL("email://", html, "text/html", "utf-8", null);
                } catch (OutOfMemoryError e) {
                    int length = html.length();
                    if (length > 524288) {
                        html = html.substring(0, length - 524288);
                        FileLogger.logError(TAG, "email body is too big(" + length / 1048576.0
                                + "MB), and try to show part of the body(" + html.length() / 1048576.0 + "MB)");
                        continue;
                    }
                }
                return;
            }
        }
    }

    public final String formatDateRange(long millis, boolean showYear) {
        // Formats one instant (start equals end) as an abbreviated date and time, with or without
        // the year.
        StringBuilder sb = new StringBuilder();
        Formatter f = new Formatter(sb);
        DateUtils.formatDateRange(context, f, millis, millis,
                (showYear ? DateUtils.FORMAT_SHOW_YEAR : DateUtils.FORMAT_NO_YEAR)
                        | DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
        return sb.toString();
    }

    public final void alwaysShowPictures() {
        // Hides the button, confirms with a toast and stores every from address, so
        // shouldShowNetworkImages allows images from those senders on later loads. The current
        // page is not reloaded here.
        setViewVisible(ViewFinder.find(getView(), ResourceIds3.always_show_pictures_button), false);
        CollectionUtils.showToast(context, R.string.message_view_always_show_pictures_confirmation);
        updateHeaderVisibility(headerFlags);
        ContactPair[] fromEmails = ContactPair.parseList(message.fromList);
        MailPreferences accountPreferences = MailPreferences.getInstance(context);
        for (ContactPair contactPair : fromEmails) {
            accountPreferences.addAlwaysShowImagesSender(contactPair.getAddress());
        }
    }

    public final Controller getController() {
        return controller;
    }

    /**
     * Checks to see if network images should be shown
     *
     * @param address the address to check if it is whitelisted by the user.
     * @return true if network images should be shown, false otherwise.
     */
    public final boolean shouldShowNetworkImages(String address) {
        // A sender on the user's always-show list wins over the policy. Otherwise images are shown
        // only when the policy's blocking decision for this message is false.
        if (MailPreferences.getInstance(context).isAlwaysShowImagesSender(address)) {
            FileLogger.logDebug(TAG, "Showing network images because " + address + " has been whitelisted by the user.");
            return true;
        }
        PimAppPolicy policy = AgentRegistry.getPolicy();
        return !CollectionUtils.shouldBlockImages(policy, CollectionUtils.shouldBlockNetworkImageByPrefix(message, policy),
                isDomainInImagePolicy(), CollectionUtils.hasShownExternalImages(policy, message));
    }

    public final Mailbox2 getConversation() {
        return conversation;
    }

    public final boolean detectQuickDialNumbers(String location, String description, String htmlBodyFinal) {
        // Devices without telephony skip detection, as do bodies longer than 10000 characters when
        // the invite has neither location nor description. Returns true only when at least one
        // possible number is found.
        if (((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType()
                == TelephonyManager.PHONE_TYPE_NONE) {
            return false;
        }
        if (TextUtils.isEmpty(description) && TextUtils.isEmpty(location) && !TextUtils.isEmpty(htmlBodyFinal)
                && htmlBodyFinal.length() > 10000) {
            return false;
        }

        SharedPreferences preferences = context.getSharedPreferences("com.zalrenex.maas360.calendar_preferences", Context.MODE_PRIVATE);
        String preferencesConferenceNumber = preferences.getString("conference_number", "");
        String preferencesModeratorPin = preferences.getString("moderator_pin", "");

        // HTML comments are removed and '&#43;' is decoded before dial-in patterns are matched.
        // The description is tried only when the body gave no standard format.
        if (!TextUtils.isEmpty(htmlBodyFinal)) {
            htmlBodyFinal = htmlBodyFinal.replaceAll("<!--(.*?)-->", "").replaceAll("&#43;", "+");
            standardFormats = DialInNumberParser.extractDialInNumbers(htmlBodyFinal);
            if (!standardFormats.isEmpty()) {
                FileLogger.logInfo(TAG, "Standard formats for quick dial numbers found");
                standardFormat = true;
            } else {
                standardFormat = false;
            }
        }
        if (!standardFormat && !TextUtils.isEmpty(description)) {
            description = description.replaceAll("&#43;", "+");
            standardFormats = DialInNumberParser.extractDialInNumbers(description);
            if (!standardFormats.isEmpty()) {
                FileLogger.logInfo(TAG, "Standard formats for quick dial numbers found");
                standardFormat = true;
            } else {
                standardFormat = false;
            }
        }

        // The loose number search runs over location, description and body joined by spaces, and
        // the candidate lists start empty on every run.
        String cleanString = location + " " + description + " " + htmlBodyFinal;
        possibleNumbers = new ArrayList<>();
        possibleExtensions = new ArrayList<>();
        for (String value : DialInNumberParser.extractPhoneNumbers(cleanString)) {
            // A value without double commas is one number. A normalized length of 3 to 9 makes it
            // an extension and 7 to 15 a full number, so '5551234' (7 digits) lands in both lists.
            // Values with double commas are either a valid number pair or are split into number
            // and extension.
            if (!value.contains(",,,") && !value.contains(",,")) {
                String possibleMatch = DialInNumberParser.normalizeNumber(value, false);
                // check for extensions
                if (possibleMatch.length() < 10 && possibleMatch.length() >= 3) {
                    possibleExtensions.add(possibleMatch);
                }
                // check for entire number
                if (possibleMatch.length() <= 15 && possibleMatch.length() >= 7) {
                    possibleNumbers.add(DialInNumberParser.normalizeNumber(value, true));
                }
                continue;
            }
            if (DialInNumberParser.isValidNumberPair(value)) {
                possibleNumbers.add(DialInNumberParser.parseNumberPair(value));
                continue;
            }
            String[] numbers = DialInNumberParser.splitParts(value);
            String possibleMatch = DialInNumberParser.normalizeNumber(numbers[1], false);
            if (possibleMatch.length() < 10 && possibleMatch.length() >= 3) {
                possibleExtensions.add(possibleMatch);
            }
            // In this branch the number part is length-checked before normalizing, unlike the
            // single-number branch above.
            if (numbers[0].length() <= 15 && numbers[0].length() >= 7) {
                possibleNumbers.add(DialInNumberParser.normalizeNumber(numbers[0], true));
            }
        }

        if (standardFormats == null) {
            standardFormats = new ArrayList<>();
        }

        // Only when some number was found are the user's saved conference number and moderator pin
        // added. An access code is then paired with each number other than itself into the
        // standard formats.
        if (!possibleNumbers.isEmpty()) {
            // Add the conference number and pin the user set in preferences
            if (!TextUtils.isEmpty(preferencesConferenceNumber)) {
                possibleNumbers.add(preferencesConferenceNumber);
            }
            if (!TextUtils.isEmpty(preferencesModeratorPin)) {
                possibleExtensions.add(preferencesModeratorPin);
            }

            String accessCode = DialInNumberParser.extractConferenceCode(cleanString);
            if (!TextUtils.isEmpty(accessCode)) {
                for (String number : possibleNumbers) {
                    if (!number.equals(accessCode)) {
                        standardFormats.add(DialInNumberParser.joinParts(number, accessCode));
                    }
                }
                standardFormat = true;
            }
            // remove duplicates
            standardFormats = new ArrayList<>(new LinkedHashSet<>(standardFormats));
            // LinkedHashSet removes repeats while keeping first-seen order.
            possibleNumbers = new ArrayList<>(new LinkedHashSet<>(possibleNumbers));
            possibleExtensions = new ArrayList<>(new LinkedHashSet<>(possibleExtensions));
            return true;
        }
        return false;
    }

    public final Account2.EmailMessage2 getMessage() {
        return message;
    }

    public final void removeAttachmentView(long attachmentId) {
        // A null restore means the row is gone from storage. A text/calendar attachment then
        // reloads the message, and its view is removed and the count lowered. An existing inline
        // image (content id, content URI and a known image extension) is removed from the list and
        // embedded into htmlBodyLoaded, which is reloaded.
        Account2.CalendarAttachment attachment = Account2.CalendarAttachment.restoreAttachmentWithId(context, attachmentId);
        if (attachment == null) {
            AttachmentInfo info = attachmentManager.getAttachmentState(attachmentId);
            if (info != null && "text/calendar".equalsIgnoreCase(info.mimeType)) {
                FileLogger.logInfo(TAG, "ICS file processing detected for attachment", info.fileName, " so reloading the message");
                new ReloadMessageTask().executeSerial();
            }
            attachmentsLayout.removeView(attachmentManager.findAttachmentView(attachmentId));
            setAttachmentCount(--attachmentCount);
        } else if (attachment.contentId != null && attachment.contentUri != null) {
            int lastIndexOf = attachment.fileName.lastIndexOf('.');
            String extension = lastIndexOf != -1 ? attachment.fileName.substring(lastIndexOf + 1) : null;
            if (!TextUtils.isEmpty(extension) && HtmlEscaper.INLINE_IMAGE_EXTENSIONS.contains(extension.toLowerCase())) {
                View view = attachmentManager.findAttachmentView(attachmentId);
                if (view == null) {
                    return;
                }
                attachmentsLayout.removeView(view);
                setAttachmentCount(--attachmentCount);
                if (htmlBodyLoaded != null) {
                    htmlBodyLoaded = HtmlEscaper.embedInlineImage(htmlBodyLoaded, attachment, null);
                } else {
                    FileLogger.logInfo(TAG, "mHtmlTextWebView is null");
                }
                htmlBody = null;
                loadHtmlIntoWebView(htmlBodyLoaded);
            }
        }
    }

    public final String getDownloadButtonText(Account2.EmailMessage2 message) {
        // flagLoaded 5 selects the try-again label; every other value selects the plain download
        // label.
        if (message.flagLoaded != 5) {
            return context.getString(R.string.message_view_download_full_message);
        }
        return context.getString(R.string.message_view_download_full_message_try_again);
    }

    public final void showExternalAttachmentWarning(View attachmentView) {
        // Continue stores alreadyWarnedExternalAttachments both in storage and in the in-memory
        // message, so the check in onClick passes next time, then reruns the save or open action.
        // Cancel does nothing.
        new AlertDialog.Builder(getActivity()).setTitle(R.string.security_alert).setMessage(R.string.block_attachment)
                .setPositiveButton(R.string.continue_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        ContentValues values = new ContentValues();
                        values.put("alreadyWarnedExternalAttachments", Integer.valueOf(1));
                        message.update(getActivity(), values);
                        message.alreadyWarnedExternalAttachments = true;
                        onAttachmentAction(attachmentView);
                    }
                }).setNegativeButton(android.R.string.cancel, null).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    public final int getZoomScale() {
        // Returns a WebView initial scale in percent: the zoom factor times the screen density
        // times 100. Example: factor '1.0' on a density-2.0 screen gives 200.
        float density = context.getResources().getDisplayMetrics().density;
        int zoom = MailPreferences.getInstance(context).getTextZoom();
        if (zoomSizes == null) {
            zoomSizes = context.getResources().getStringArray(ArrayResourceIds.general_preference_text_zoom_size);
        }
        return (int) (Float.parseFloat(zoomSizes[zoom]) * density * 100.0F);
    }

    public final void showContactPopup(ContactPair contact, Uri photoUri, boolean isGalContact) {
        // Builds a dialog with add, add-to-existing, copy and send buttons for one address. A
        // contact with a photo URI that is not from GAL hides both add buttons. Each action
        // dismisses the dialog field, so this dialog must still be the one stored there.
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.contact_popup_dialog, null);
        Button addNewContactButton = (Button) view.findViewById(ResourceIds3.add_new_contact_btn);
        Button addToExistingContactButton = (Button) view.findViewById(ResourceIds3.add_to_existing_contact_btn);
        Button copyContactEmailButton = (Button) view.findViewById(ResourceIds3.copy_email_btn);
        Button sendEmailButton = (Button) view.findViewById(ResourceIds3.send_email_btn);
        ((TextView) view.findViewById(ResourceIds3.contact_popup_header)).setText(contact.getAddress());

        if (photoUri != null && !isGalContact) {
            addNewContactButton.setVisibility(View.GONE);
            addToExistingContactButton.setVisibility(View.GONE);
        } else {
            addNewContactButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri rawContactsUri = ContactsContract2.RawContacts.CONTENT_URI;
                    Intent intent = new Intent(Intent.ACTION_INSERT, rawContactsUri);
                    intent.setPackage(context.getPackageName());
                    intent.setDataAndType(rawContactsUri, "vnd.android.cursor.dir/vnd.maas360.raw_contact");
                    String name = contact.getPersonal();
                    if (!TextUtils.isEmpty(name)) {
                        intent.putExtra("name", name);
                    }
                    intent.putExtra("email", contact.getAddress());
                    intent.putExtra("email_type", 2);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });

            addToExistingContactButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                    intent.setPackage(context.getPackageName());
                    intent.setType("vnd.android.cursor.item/vnd.maas360.raw_contact");
                    String name = contact.getPersonal();
                    if (!TextUtils.isEmpty(name)) {
                        intent.putExtra("name", name);
                    }
                    intent.putExtra("email", contact.getAddress());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
        }

        copyContactEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardUtils.copyToClipboard(context, contact.getAddress(), contact.getAddress(), true);
                dialog.dismiss();
            }
        });

        sendEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a mailto URI with the address as the 'to' query parameter and sends it
                // through a chooser, limited to this package's SENDTO action.
                Uri.Builder b = new Uri.Builder();
                b.scheme("mailto");
                b.appendQueryParameter("to", contact.getAddress());
                Intent intent = new Intent("com.zalrenex.maas360.email.intent.action.SENDTO", b.build());
                intent.setPackage(context.getPackageName());
                Intent chooser = Intent.createChooser(intent, getText(R.string.contextmenu_send_mail));
                startActivity(chooser);
                dialog.dismiss();
            }
        });

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(view);
        dialogBuilder.setCancelable(true);
        dialog = dialogBuilder.create();
        dialog.show();
    }

    public final void hideSubHeaderExpanded() {
        // Exceptions from clearFocus are ignored. The collapsed header is shown before the
        // expanded one is hidden.
        subHeaderCollapsed.setVisibility(View.VISIBLE);
        try {
            subHeaderExpanded.clearFocus();
        } catch (Exception e) {
            // Ignore
        }
        subHeaderExpanded.setVisibility(View.GONE);
    }

    public final void setLoadingState(boolean showContent, boolean showProgress) {
        // The progress view appears only when content is hidden and progress is requested; (false,
        // false) hides both.
        setViewVisible(mainScrollPanel, showContent);
        setViewVisible(loadingProgress, !showContent && showProgress);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", this + " onActivityCreated");
        }
        super.onActivityCreated(savedInstanceState);
        controller.addResultCallback(controllerListener);
        resetView();
        new LoadMessageTask(true).executeParallel();
    }

    @Override
    public void onAttach(Activity activity) {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", this + " onAttach");
        }
        super.onAttach(activity);
    }

    @Override
    public void onClick(View view) {
        // Every click is ignored until a message is bound. Save and open clicks must first pass
        // the external-attachment policy check. Load, info, cancel and share go straight to the
        // attachment manager, and the three signature views open the certificate details.
        if (!hasMessage()) {
            return;
        }
        if (view.getId() == ResourceIds3.from_address) {
            onSenderClicked();
        } else if (view.getId() == ResourceIds3.from_name) {
            onSenderClicked();
        } else if (view.getId() == ResourceIds3.download_full_message) {
            downloadFullMessage();
        } else if (view.getId() == ResourceIds3.badge) {
            onSenderClicked();
        } else if (view.getId() == ResourceIds3.badge_picture) {
            onSenderClicked();
        } else if (view.getId() == ResourceIds3.save) {
            PimAppPolicy policy = AgentRegistry.getPolicy();
            // The image-blocking helper is reused here, with the attachment prefix rule and the
            // already-warned flag in place of the image arguments.
            if (message != null && CollectionUtils.shouldBlockImages(policy,
                    CollectionUtils.shouldBlockAttachmentByPrefix(message, policy), isDomainInImagePolicy(),
                    message.alreadyWarnedExternalAttachments)) {
                showExternalAttachmentWarning(view);
            } else {
                saveAttachment(view);
            }
        } else if (view.getId() == ResourceIds3.message_view_attachment) {
            PimAppPolicy policy = AgentRegistry.getPolicy();
            if (message != null && CollectionUtils.shouldBlockImages(policy,
                    CollectionUtils.shouldBlockAttachmentByPrefix(message, policy), isDomainInImagePolicy(),
                    message.alreadyWarnedExternalAttachments)) {
                showExternalAttachmentWarning(view);
            } else {
                onAttachmentClicked(view);
            }
        } else if (view.getId() != ResourceIds3.load && view.getId() != ResourceIds3.info
                && view.getId() != ResourceIds3.cancel && view.getId() != ResourceIds3.share) {
            if (view.getId() == ResourceIds3.show_pictures) {
                showPictures();
            } else if (view.getId() == ResourceIds3.show_network_images) {
                unblockNetworkImages();
            } else if (view.getId() == ResourceIds3.always_show_pictures_button) {
                alwaysShowPictures();
            } else if (view.getId() != ResourceIds3.smime_signed_icon
                    && view.getId() != ResourceIds3.smime_signature_details_icon
                    && view.getId() != ResourceIds3.smime_signature_details_text) {
                if (view.getId() == ResourceIds3.message_view_invite_description_layout) {
                    // Toggles the invite description between a single line and the full text, with
                    // matching icons.
                    if (descriptionExpanded) {
                        inviteDescription.setSingleLine(true);
                        descriptionExpanded = false;
                        collapsedDescriptionIcon.setVisibility(View.VISIBLE);
                        expandedDescriptionIcon.setVisibility(View.GONE);
                    } else {
                        inviteDescription.setSingleLine(false);
                        descriptionExpanded = true;
                        collapsedDescriptionIcon.setVisibility(View.GONE);
                        expandedDescriptionIcon.setVisibility(View.VISIBLE);
                    }
                } else if (view.getId() == ResourceIds3.sub_header_contents_collapsed) {
                    showSubHeaderExpanded();
                } else if (view.getId() == ResourceIds3.sub_header_contents_expanded) {
                    hideSubHeaderExpanded();
                } else if (view.getId() == ResourceIds3.attachments_collapsed) {
                    if (attachmentSectionExpanded) {
                        hideAttachmentDetails();
                        attachmentSectionExpanded = false;
                    } else {
                        showAttachmentDetails();
                        attachmentSectionExpanded = true;
                    }
                } else if (view.getId() == ResourceIds3.attachment_download_all) {
                    // Refreshes every attachment and expands the list if it was collapsed.
                    attachmentManager.refreshAllAttachments();
                    if (!attachmentSectionExpanded) {
                        showAttachmentDetails();
                        attachmentSectionExpanded = true;
                    }
                } else if (view.getId() == ResourceIds3.download_full_mime) {
                    downloadMime();
                }
            } else {
                CertificateDetailsDialog.show((BaseActivity2) getActivity(), message.signerFingerprint,
                        context.getString(R.string.smime_title_signing_certificate));
            }
        } else {
            attachmentManager.onClick(view);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", this + " onCreate");
        }
        super.onCreate(savedInstanceState);
        // Creates the controller listener and the message observer with Handlers bound to this
        // thread, and restores saved state before any view exists. It also registers the
        // certificate listener that onDestroy removes.
        context = getActivity().getApplicationContext();
        attachmentManager.initAttachmentManager();
        controller = Controller.getInstance(context);
        controllerListener = new MainThreadListener<>(new Handler(), new AttachmentLoadListener());
        // Observe the message; when notified, reload the view from the database.
        messageObserver = new MessageObserver(new Handler(), context);
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
        zoomIndex = MailPreferences.getInstance(context).getTextZoom();
        ContextSingleton.getInstance(context).addListener(mailboxListener);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (v instanceof WebView) {
            WebView.HitTestResult hitTestResult = ((WebView) v).getHitTestResult();
            // If the user made a long press on a link, offer to copy or open it
            if (hitTestResult != null && hitTestResult.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE
                    && hitTestResult.getExtra() != null && menu != null) {
                String extra = hitTestResult.getExtra();
                menu.setHeaderTitle(extra);
                menu.add(0, 0, 0, R.string.contextmenu_copylink)
                        .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                if (menuItem.getItemId() == 0) {
                                    ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                                            .setPrimaryClip(ClipData.newPlainText("Link", extra));
                                    return true;
                                }
                                return false;
                            }
                        });
                if (DriveUtils.isDriveUrl(extra)) {
                    menu.add(0, 1, 1, R.string.contextmenu_open_in_browser)
                            .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem menuItem) {
                                    if (1 == menuItem.getItemId()) {
                                        return callbacks.onUrlClicked(extra, false);
                                    }
                                    return false;
                                }
                            });
                }
            }
        }
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", this + " onCreateView");
        }

        // Inflates the layout, binds views and click listeners, and configures the WebView. Zoom
        // controls are shown only without multitouch, JavaScript is enabled for the linkify() call
        // made in onPageFinished, and file access is turned off.
        View view = inflater.inflate(R.layout.message_view_fragment, container, false);

        baseLayout = (RelativeLayout) ViewFinder.find(view, ResourceIds3.base_layout);
        subjectText = (TextView) ViewFinder.find(view, ResourceIds3.subject);
        fromNameText = (TextView) ViewFinder.find(view, ResourceIds3.from_name);
        fromAddressText = (TextView) ViewFinder.find(view, ResourceIds3.from_address);
        addressesText = (TextView) ViewFinder.find(view, ResourceIds3.addresses);
        rightsManagementDetails = (TextView) ViewFinder.find(view, ResourceIds3.rights_management_details);
        smimeSignatureText = (TextView) ViewFinder.find(view, ResourceIds3.smime_signature_details_text);
        smimeSignatureIcon = (ImageView) ViewFinder.find(view, ResourceIds3.smime_signature_details_icon);
        inviteIcon = (ImageView) ViewFinder.find(view, ResourceIds3.message_view_invite_icon);
        dateTimeText = (TextView) ViewFinder.find(view, ResourceIds3.datetime);
        proposeNewTimeLayout = (LinearLayout) ViewFinder.find(view, ResourceIds3.message_view_propose_layout);
        proposeDescription = (TextView) ViewFinder.find(view, ResourceIds3.message_view_propose_description);
        inviteTime = (TextView) ViewFinder.find(view, ResourceIds3.message_view_invite_time);
        inviteRecurrence = (TextView) ViewFinder.find(view, ResourceIds3.message_view_invite_recurrence);
        inviteRecurrenceLayout = (LinearLayout) ViewFinder.find(view, ResourceIds3.message_view_invite_recurrence_layout);
        inviteLocation = (TextView) ViewFinder.find(view, ResourceIds3.message_view_invite_location);
        inviteDescriptionLayout = (RelativeLayout) ViewFinder.find(view, ResourceIds3.message_view_invite_description_layout);
        inviteDescription = (TextView) ViewFinder.find(view, ResourceIds3.message_view_invite_description);
        collapsedDescriptionIcon = (ImageView) ViewFinder.find(view, ResourceIds3.collapsed_description);
        expandedDescriptionIcon = (ImageView) ViewFinder.find(view, ResourceIds3.expanded_description);
        inviteInfo = (TextView) ViewFinder.find(view, ResourceIds3.invite_info);
        proposeHint = (TextView) ViewFinder.find(view, ResourceIds3.propose_new_time_hint);
        inviteDescriptionLayout.setOnClickListener(this);

        messageWebView = (WebView) ViewFinder.find(view, ResourceIds3.message_content);
        loadingBodyProgress = (ProgressBar) ViewFinder.find(view, ResourceIds3.loading_message_body_progress);
        downloadFullMessageButton = (Button) ViewFinder.find(view, ResourceIds3.download_full_message);
        attachmentSection = ViewFinder.find(view, ResourceIds3.attachment_section);
        attachmentsLayout = (LinearLayout) ViewFinder.find(view, ResourceIds3.attachments);
        attachmentDownloadAll = (TextView) ViewFinder.find(view, ResourceIds3.attachment_download_all);
        priorityView = ViewFinder.find(view, ResourceIds3.priority);

        senderBadge = (TextView) ViewFinder.find(view, ResourceIds3.badge);
        senderBadgePicture = (ImageView) ViewFinder.find(view, ResourceIds3.badge_picture);
        // The badge is measured before layout, and half its height becomes statusBarHeight.
        senderBadge.measure(0, 0);
        statusBarHeight = senderBadge.getMeasuredHeight() / 2;
        presenceIcon = (ImageView) ViewFinder.find(view, ResourceIds3.presence);

        mainScrollPanel = (NonLockingScrollView) ViewFinder.find(view, ResourceIds3.main_panel);
        loadingProgress = ViewFinder.find(view, ResourceIds3.loading_progress);
        subHeaderCollapsed = ViewFinder.find(view, ResourceIds3.sub_header_contents_collapsed);
        subHeaderExpanded = ViewFinder.find(view, ResourceIds3.sub_header_contents_expanded);
        lockIcon = (ImageView) ViewFinder.find(view, ResourceIds3.lock_icon);
        lockIconExpanded = (ImageView) ViewFinder.find(view, ResourceIds3.lock_icon_expanded);
        smimeSignedIcon = (ImageView) ViewFinder.find(view, ResourceIds3.smime_signed_icon);

        fromNameText.setOnClickListener(this);
        fromAddressText.setOnClickListener(this);
        senderBadge.setOnClickListener(this);
        senderBadgePicture.setOnClickListener(this);
        presenceIcon.setOnClickListener(this);

        attachmentsCollapsed = ViewFinder.find(view, ResourceIds3.attachments_collapsed);
        attachmentExpandIcon = (ImageView) ViewFinder.find(view, ResourceIds3.btn_attachment_expand);
        showPicturesText = (TextView) ViewFinder.find(view, ResourceIds3.show_pictures);
        alwaysShowPicturesButton = ViewFinder.find(view, ResourceIds3.always_show_pictures_button);
        downloadFullMimeButton = (Button) ViewFinder.find(view, ResourceIds3.download_full_mime);
        inviteScroll = ViewFinder.find(view, ResourceIds3.invite_scroll);
        attachmentDivider = ViewFinder.find(view, ResourceIds3.message_view_attachment_divider);

        phishingWarningRoot = (LinearLayout) ViewFinder.find(view, ResourceIds3.phishing_warning_root);
        phishingWarningHighlight = ViewFinder.find(view, ResourceIds3.phishing_warning_highlight);
        phishingWarningContainer = (LinearLayout) ViewFinder.find(view, ResourceIds3.phishing_warning_container);
        phishingWarningText = (TextView) ViewFinder.find(view, ResourceIds3.phishing_warning_text);
        phishingDeleteButton = (Button) ViewFinder.find(view, ResourceIds3.phishing_email_delete_button);
        phishingDeleteButton.setOnClickListener(this);

        showPicturesText.setOnClickListener(this);
        alwaysShowPicturesButton.setOnClickListener(this);
        downloadFullMimeButton.setOnClickListener(this);
        subHeaderCollapsed.setOnClickListener(this);
        subHeaderExpanded.setOnClickListener(this);
        attachmentsCollapsed.setOnClickListener(this);
        attachmentDownloadAll.setOnClickListener(this);
        smimeSignedIcon.setOnClickListener(this);
        smimeSignatureIcon.setOnClickListener(this);
        smimeSignatureText.setOnClickListener(this);
        downloadFullMessageButton.setOnClickListener(this);

        mainScrollPanel.setScrollViewListener(this);

        WebSettings webSettings = messageWebView.getSettings();
        webSettings.setDisplayZoomControls(!context.getPackageManager()
                .hasSystemFeature("android.hardware.touchscreen.multitouch"));
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);

        webViewClient = new MessageWebViewClient();
        messageWebView.setWebViewClient(webViewClient);

        registerForContextMenu(messageWebView);

        attachmentManager.initAttachmentViews(view);

        return view;
    }

    @Override
    public void onDestroy() {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", this + " onDestroy");
        }
        ContextSingleton.getInstance(context).removeListener(mailboxListener);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", this + " onDestroyView");
        }
        try {
            subHeaderExpanded.clearFocus();
        } catch (Exception e) {
            // Ignore
        }
        attachmentManager.releaseAttachmentManager();
        controller.removeResultCallback(controllerListener);
        releaseObservers();
        WebView webView = messageWebView;
        if (webView != null) {
            unregisterForContextMenu(webView);
            ((ViewGroup) messageWebView.getParent()).removeView(messageWebView);
            messageWebView.stopLoading();
            messageWebView.destroy();
            messageWebView = null;
        }
        Dialog alertDialog = dialog;
        if (alertDialog != null && alertDialog.isShowing()) {
            dialog.dismiss();
        }
        Dialog progress = progressDialog;
        if (progress != null && progress.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", this + " onDetach");
        }
        super.onDetach();
    }

    @Override
    public void onPause() {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", this + " onPause");
        }
        super.onPause();
        if (messageWebView != null) {
            messageWebView.onPause();
        }
        if (actionModeCallback != null && actionModeCallback.isActive()) {
            searchedString = actionModeCallback.getSearchText();
            actionModeCallback.finish();
            searchInterrupted = true;
        }
    }

    @Override
    public void onResume() {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", this + " onResume");
        }
        super.onResume();
        if (messageWebView != null) {
            messageWebView.onResume();
        }

        refreshAttachmentViews();

        int zoom = MailPreferences.getInstance(context).getTextZoom();
        if (zoom != zoomIndex) {
            zoomIndex = zoom;
            if (messageWebView != null) {
                messageWebView.setInitialScale(getZoomScale());
            }
        }

        if (attachmentSectionExpanded) {
            showAttachmentDetails();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", this + " onSaveInstanceState");
        }
        super.onSaveInstanceState(outState);
        outState.putBoolean("MessageViewFragmentBase.pictureLoaded", (headerFlags & FLAGS_PICTURE_PANEL) != 0);
        outState.putStringArrayList("STANDARD_FORMAT_LIST", standardFormats);
        outState.putStringArrayList("POSSIBLE_NUMBERS_LIST", possibleNumbers);
        outState.putStringArrayList("POSSIBLE_EXTENSIONS_LIST", possibleExtensions);
        outState.putBoolean("STANDARD_FORMAT", standardFormat);
        outState.putString("ACCOUNT_EMAIL_ID", accountEmail);
        outState.putBoolean("MESSAGE_FETCH_REQUESTED", messageFetchRequested);
        outState.putBoolean("MIME_MESSAGE_FETCH_REQUESTED", mimeFetchRequested);
        outState.putBoolean("ATTACHMENT_SECTION_EXPANDED", attachmentSectionExpanded);
        outState.putBoolean("BUNDLE_KEY_CANCELLED_MEETING_EXISTS", meetingCancelled);
        // save search related state
        outState.putBoolean("searchInterrupted", searchInterrupted);
        outState.putString("searchedString", searchedString);
        outState.putBoolean("noUrlsPresent", noUrlsPresent);
    }

    @Override
    public void onStart() {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", this + " onStart");
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", this + " onStop");
        }
        super.onStop();
    }

    public final void resetContactClick() {
        // Returns to stage 0 with no lookup URI and redraws the initials badge.
        contactClickStage = 0;
        saveUri = null;
        updateSenderBadge();
    }

    /**
     * Shows the sender's initials on a colored badge.
     */
    public final void updateSenderBadge() {
        // Initials come from the trimmed display name and the background color from the untrimmed
        // one; the badge background must be a GradientDrawable. A null display name leaves the
        // badge unchanged.
        Account2.EmailMessage2 message = this.message;
        if (message != null) {
            String fromString = message.displayName;
            if (fromString != null) {
                String initials = AvatarUtils.getInitials(fromString.trim()).toString();
                Resources res = context.getResources();
                ((GradientDrawable) senderBadge.getBackground()).setColor(res.getColor(AvatarUtils.getColorResource(fromString)));
                senderBadge.setGravity(Gravity.CENTER);
                senderBadge.setText(initials);
            }
        }
    }

    /**
     * Returns {@code true} if the message is from a domain which is in the
     * Corporate network images policy list.
     */
    public final boolean isDomainInImagePolicy() {
        // For a mailbox of type 5 the recipients (the to list) are checked against the policy's
        // image domain list; for any other type, the senders are. Requires a bound conversation
        // and message.
        return CollectionUtils.isDomainInImagesList(getConversation().type == 5
                ? ContactPair.parseList(message.toList) : ContactPair.parseList(message.fromList), AgentRegistry.getPolicy());
    }

    public final void showSubHeaderExpanded() {
        // Fills the date, to, cc and bcc rows once per fragment (inviteDetailsLoaded), one address
        // per line, then swaps the collapsed header for the expanded one.
        if (!hasMessage()) {
            return;
        }

        if (!inviteDetailsLoaded) {
            long dateLong = message.timeStamp;
            String dateTime = dateLong > 0L ? formatDateRange(dateLong, true) : "";
            String formattedAddresses = ContactPair.toFriendlyList(ContactPair.parseList(message.toList), "\n");
            String formattedCcAddresses = ContactPair.toFriendlyList(ContactPair.parseList(message.ccList), "\n");
            String formattedBccAddresses = ContactPair.toFriendlyList(ContactPair.parseList(message.bccList), "\n");
            setInviteField(subHeaderExpanded, dateTime, ResourceIds3.date, ResourceIds3.date_row);
            setInviteField(subHeaderExpanded, formattedAddresses, ResourceIds3.to, ResourceIds3.to_row);
            setInviteField(subHeaderExpanded, formattedCcAddresses, ResourceIds3.cc, ResourceIds3.cc_row);
            setInviteField(subHeaderExpanded, formattedBccAddresses, ResourceIds3.bcc, ResourceIds3.bcc_row);
            inviteDetailsLoaded = true;
        }

        subHeaderCollapsed.setVisibility(View.GONE);
        subHeaderExpanded.setVisibility(View.VISIBLE);
    }

    public final boolean hasMessage() {
        return message != null;
    }

    /**
     * Unblock the network images for the current message.
     */
    public final void unblockNetworkImages() {
        // Skipped once the picture bit is set. It enables network loads, reloads the final HTML,
        // sets the picture and security bits, and stores alreadyShownNetworkImages in memory and
        // in storage so later loads see it.
        boolean pictureShown = (headerFlags & FLAGS_PICTURE_PANEL) != 0;
        if (message != null && messageWebView != null && !pictureShown) {
            FileLogger.logInfo(TAG, "Corporate network images policy: User has selected to unblock network images for message "
                    + message.id + " from an external source");
            clearWebCache(false);
            loadHtmlIntoWebView(htmlBodyLoaded);
            addHeaderFlags(FLAGS_PICTURE_PANEL);
            addHeaderFlags(FLAGS_SECURITY_PANEL);
            message.alreadyShownNetworkImages = true;
            ContentValues updateValues = new ContentValues();
            updateValues.put("alreadyShownNetworkImages", Integer.valueOf(1));
            message.update(context, updateValues);
            setViewVisible(ViewFinder.find(getView(), ResourceIds3.show_network_images), false);
        }
    }

    /**
     * @return whether the policy lists addresses to selectively allow network images for
     */
    public boolean isMessageFromPolicyList() {
        // Returns true for MessageViewFragment whenever the policy lists any report-phishing
        // addresses; the message itself is not examined.
        PimAppPolicy policy = AgentRegistry.getPolicy();
        boolean fromPolicyList = false;
        if (policy != null) {
            List<String> policyListEntries = policy.getReportPhishingEmailAddresses();
            if (this instanceof MessageViewFragment && policyListEntries != null && policyListEntries.size() > 0) {
                fromPolicyList = true;
            }
        }
        return fromPolicyList;
    }

    public final void showSaveCertDialog(AttachmentViewHolder holder) {
        // Reuses the certificate dialog layout with the documents option hidden, leaving
        // save-to-store and open. Both actions dismiss the dialog field first.
        View view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.open_save_cert_dialog, null);
        Button saveCertToCertStore = (Button) view.findViewById(ResourceIds3.save_cert_to_cert_store);
        ((Button) view.findViewById(ResourceIds3.save_cert_to_docs)).setVisibility(View.GONE);
        Button openCert = (Button) view.findViewById(ResourceIds3.open_cert);
        ((TextView) view.findViewById(ResourceIds3.save_cert_header)).setText(holder.fileName);
        saveCertToCertStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                saveCertificateToStore(holder);
            }
        });
        openCert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                attachmentManager.openAttachment(holder);
            }
        });

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(view);
        dialogBuilder.setCancelable(true);
        dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Called when the fragment's visibility to the user changes.
     *
     * @param isVisibleToUser the current visibility to user.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Starts the deferred body load the first time the fragment becomes visible after a
        // message is bound.
        super.setUserVisibleHint(isVisibleToUser);
        isFragmentVisible = isVisibleToUser;
        if (isVisibleToUser && !bodyLoadStarted && message != null) {
            loadBody();
        }
    }

    public boolean canPrint() {
        // Allowed when there is no rights template or the template allows printing.
        return rightsTemplate == null || rightsTemplate != null && rightsTemplate.mPrintAllowed;
    }

    /**
     * Prints the message body through the print framework.
     */
    public final void printMessage() {
        PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
        // The job name is the subject, or the print label when there is none. The document comes
        // from the WebView's current content.
        String jobName = getMessage() != null && !TextUtils.isEmpty(getMessage().subject)
                ? getMessage().subject : getString(R.string.print_action);
        printManager.print(jobName, messageWebView.createPrintDocumentAdapter(jobName), null);
    }

    public final void showPhishingDialog(String linkUrl, boolean isPhishing) {
        // isPhishing picks the alert title and error text; otherwise the caution title and text
        // are used. Continue goes to onPhishingContinue, which opens the link with no further
        // checks.
        dialog = new AlertDialog.Builder(getActivity())
                .setPositiveButton(R.string.continue_text, (dialogInterface, whichButton) ->
                        onPhishingContinue(linkUrl, dialogInterface, whichButton))
                .setNegativeButton(R.string.cancel, null)
                .setTitle(isPhishing ? R.string.security_alert : R.string.caution)
                .setMessage(isPhishing ? R.string.phishing_email_error_message : R.string.phishing_email_caution_message)
                .create();
        dialog.show();
    }

    public boolean canExport() {
        // Export needs export, extract and forward all allowed.
        RightsManagementTemplate template = rightsTemplate;
        if (template == null) {
            return true;
        }
        return template.mExportAllowed && template.mExtractAllowed && template.mForwardAllowed;
    }

    /**
     * Reload the message body with network images enabled
     */
    public final void showPictures() {
        // The same reload as unblockNetworkImages, but nothing is persisted, and the always-show
        // button is offered.
        boolean pictureShown = (headerFlags & FLAGS_PICTURE_PANEL) != 0;
        if (messageWebView != null && !pictureShown) {
            clearWebCache(false);
            loadHtmlIntoWebView(htmlBodyLoaded);
            setViewVisible(ViewFinder.find(getView(), ResourceIds3.always_show_pictures_button), true);
            addHeaderFlags(FLAGS_PICTURE_PANEL);
        }
    }

    @Override
    public void onScrollChanged(NonLockingScrollView view, int x, int y, int oldX, int oldY) {
        // Reaching exactly the bottom of a message that is not fully loaded starts the full
        // download once. Example: last child bottom 3000, height 800 and scrollY 2200 give 0.
        Account2.EmailMessage2 message = this.message;
        // Download the rest of the message once the user scrolled to the bottom
        if (message != null && message.flagLoaded != 1 && !messageFetchRequested
                && view.getChildAt(view.getChildCount() - 1).getBottom() - (view.getHeight() + view.getScrollY()) == 0) {
            downloadFullMessage();
        }
    }

    public final void onPhishingContinue(String linkUrl, DialogInterface dialogInterface, int whichButton) {
        callbacks.onUrlClicked(linkUrl, true);
    }

    public final void showSaveCertDialogForDocs(AttachmentViewHolder holder) {
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.open_save_cert_dialog, null);
        Button saveCertToCertStore = (Button) view.findViewById(ResourceIds3.save_cert_to_cert_store);
        Button saveCertToDocs = (Button) view.findViewById(ResourceIds3.save_cert_to_docs);
        ((Button) view.findViewById(ResourceIds3.open_cert)).setVisibility(View.GONE);
        ((TextView) view.findViewById(ResourceIds3.save_cert_header)).setText(holder.fileName);
        saveCertToCertStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                saveCertificateToStore(holder);
            }
        });
        saveCertToDocs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                attachmentManager.saveAttachment(holder);
            }
        });

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(view);
        dialogBuilder.setCancelable(true);
        dialog = dialogBuilder.create();
        dialog.show();
    }

    public final void openLink(String linkUrl) {
        // The gate used for subject links: known phishing URLs get the alert, and unchecked
        // messages (states 0 and 1) get the caution dialog. Only after these, or with the checker
        // off, is the URL handed to callbacks.
        if (PhishingChecker.getInstance(context).isEnabled()) {
            if (PhishingChecker.getInstance(context).checkUrl(linkUrl, phishingUrls)) {
                FileLogger.logInfo(TAG, "Blocking attempt to click phishing url: " + linkUrl);
                showPhishingDialog(linkUrl, true);
                return;
            }
            Account2.EmailMessage2 message = this.message;
            if (message != null) {
                int phishingState = message.phishingState;
                if (phishingState == 0 || phishingState == 1) {
                    FileLogger.logInfo(TAG, "Showing phishing not checked warning for message");
                    showPhishingDialog(linkUrl, false);
                    return;
                }
            }
        }
        callbacks.onUrlClicked(linkUrl, true);
    }

    public final void downloadFullMessage() {
        // Offline, it only shows a toast. Otherwise messageFetchRequested is set and the button
        // disabled before the controller is asked, so showMessageBody can report the outcome when
        // the message reloads.
        if (NetworkUtils.isNetworkAvailable(context, false)) {
            FileLogger.logDebug(TAG, "Download full message: " + message.id);
            messageFetchRequested = true;
            setViewVisible(downloadFullMessageButton, true);
            downloadFullMessageButton.setEnabled(false);
            downloadFullMessageButton.setText(context.getString(R.string.message_view_downloading_full_message));
            getController().loadMessageForView(messageFolderId, false);
        } else {
            Toast.makeText(context, R.string.message_view_downloading_failed, Toast.LENGTH_SHORT).show();
        }
    }

    public final void loadAttachmentList(Context ctx, EmailAccount emailAccount, Account2.EmailMessage2 msg) {
        // Runs on the LoadMessageTask thread. Attendees of a matched calendar event become
        // contactAddresses. When there are none, the organizer from the meeting info (if any) and
        // the account address are used. A null message or account leaves an empty list.
        this.contactAddresses = new ArrayList<>();
        if (msg != null && emailAccount != null) {
            long foundEventId = CalendarEventMatcher.findEventIdForMessage(ctx, account, msg);
            if (foundEventId > 0L) {
                eventId = foundEventId;
                this.contactAddresses = CollectionUtils.getEventAttendees(ctx, foundEventId);
            }
            ArrayList<String> contactAddresses = this.contactAddresses;
            if (contactAddresses == null || contactAddresses.size() == 0) {
                String organizerMailAddress;
                if (msg.meetingInfo != null) {
                    organizerMailAddress = new ICalBuilder(msg.meetingInfo).getValue("ORGMAIL");
                } else {
                    organizerMailAddress = null;
                }
                if (organizerMailAddress != null) {
                    this.contactAddresses.add(organizerMailAddress);
                }
                this.contactAddresses.add(emailAccount.emailAddress);
            }
        }
    }

    public void downloadMime() {
        // Observes the message's notifier URI so the reload after the MIME fetch updates the view,
        // then asks the controller with its MIME argument set to true.
        if (NetworkUtils.isNetworkAvailable(context, false)) {
            FileLogger.logDebug(TAG, "Download MIME message: " + message.id);
            mimeFetchRequested = true;
            messageObserver.register(ContentUris.withAppendedId(Account2.EmailMessage2.NOTIFIER_URI, message.id));
            setViewVisible(downloadFullMimeButton, true);
            downloadFullMimeButton.setEnabled(false);
            downloadFullMimeButton.setText(context.getString(R.string.message_view_downloading_full_message));
            getController().loadMessageForView(messageFolderId, true);
        } else {
            Toast.makeText(context, R.string.message_view_downloading_failed, Toast.LENGTH_SHORT).show();
        }
    }

    public final void loadPhishingUrls(Account2.EmailMessage2 message) {
        // Does nothing while the phishing checker is off, so phishingUrls keeps its previous
        // value.
        if (PhishingChecker.getInstance(context).isEnabled() && message != null) {
            phishingUrls = PhishingUrl.findSentByMessageId(context, message.id);
        }
    }

    public final void loadBody() {
        // showImages is true when any from address passes shouldShowNetworkImages. Must run on the
        // UI thread with a bound message. It resets the listener's byte total to -1 and starts
        // LoadBodyTask in parallel.
        boolean showImages = true;
        bodyLoadStarted = true;
        loadingBodyProgress.setVisibility(View.VISIBLE);
        ContactPair[] fromEmails = ContactPair.parseList(message.fromList);
        int length = fromEmails.length;
        int i = 0;
        while (true) {
            if (i >= length) {
                showImages = false;
                break;
            }
            if (shouldShowNetworkImages(fromEmails[i].getAddress())) {
                break;
            }
            i++;
        }
        ((AttachmentLoadListener) controllerListener.target).setBytes(-1L);
        new LoadBodyTask(message.id, showImages).executeParallel();
    }

    public final void refreshAttachmentViews() {
        // Each child's tag must be an AttachmentViewHolder. It is replaced by a copy built with
        // the current context and redrawn.
        int childCount = attachmentsLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = attachmentsLayout.getChildAt(i);
            AttachmentViewHolder holder = (AttachmentViewHolder) child.getTag();
            AttachmentViewHolder newHolder = new AttachmentViewHolder(context, holder);
            attachmentManager.updateAttachmentViews(newHolder);
            child.setTag(newHolder);
        }
    }

    /**
     * Creates the message to show from the given Activity.
     */
    public abstract Account2.EmailMessage2 createMessage(Activity activity);

    public class AttachmentManager extends com.zalrenex.maas360.email.AttachmentManager {
        /**
         * Needs the fragment attached to an activity; it is called from onCreate.
         */
        public void initAttachmentManager() {
            super.setFragment(MessageViewFragmentBase.this.getActivity());
            super.setContext(MessageViewFragmentBase.this.getActivity().getApplicationContext());
        }

        /**
         * Registers a separate AttachmentLoadListener with the controller and takes the
         * attachments container from the inflated view. releaseAttachmentManager removes that
         * listener in onDestroyView.
         */
        public void initAttachmentViews(View view) {
            controller = Controller.getInstance(context);
            listener = new MainThreadListener<>(new Handler(), new AttachmentLoadListener());
            controller.addResultCallback(listener);
            container = (LinearLayout) view.findViewById(ResourceIds3.attachments);
        }

        public void releaseAttachmentManager() {
            controller.removeResultCallback(listener);
        }

        @Override
        public int getStatus() {
            // Returns the conversation's mailbox type, or -1 before LoadMessageTask has set a
            // conversation.
            Mailbox2 currentConversation = conversation;
            if (currentConversation == null) {
                return -1;
            }
            return currentConversation.type;
        }

        @Override
        public boolean isRmsRestricted() {
            // Both export-based restrictions read the same flag, so denying export restricts both.
            return rightsTemplate != null && !rightsTemplate.mExportAllowed;
        }

        @Override
        public boolean isPrintRestricted() {
            return rightsTemplate != null && !rightsTemplate.mPrintAllowed;
        }

        @Override
        public boolean isExternallyRestricted() {
            return rightsTemplate != null && !rightsTemplate.mExportAllowed;
        }
    }

    /**
     * Default callbacks, used when no owner callbacks are set.
     */
    public static class NoOpCallbacks implements MessageViewCallbacks {
        /**
         * Shared instance. Its onUrlClicked returns false, so the URL is reported as not handled.
         */
        public static final MessageViewCallbacks INSTANCE = new NoOpCallbacks();

        @Override
        public void onLinkSelected(String message) {}

        @Override
        public void onContentLoaded() {}

        @Override
        public void onContentReady() {}

        @Override
        public boolean onUrlClicked(String url, boolean fromLink) {
            return false;
        }

        @Override
        public void onLoadFailed() {}
    }

    /**
     * Callbacks to the owner of the fragment.
     */
    public interface MessageViewCallbacks {
        /**
         * Also receives attachment-download error text from AttachmentLoadListener.
         */
        void onLinkSelected(String message);

        void onContentLoaded();

        void onContentReady();

        /**
         * fromLink is true for body and subject links and false for the context-menu open action.
         * In shouldOverrideUrlLoading the result becomes the WebView's override answer.
         */
        boolean onUrlClicked(String url, boolean fromLink);

        void onLoadFailed();
    }

    public class AttachmentLoadListener extends Controller.Callback {
        /**
         * Reset to -1 by loadBody before each body load.
         */
        public long bytesTotal;

        @Override
        public void loadAttachmentCallback(CodedException result, long accountId, long messageId, long attachmentId,
                int progress, int size, String name, String contentType) {
            // Callbacks for other messages are ignored. On success the progress is updated; at 100
            // the final size (if not negative), name and type are copied into the holder before
            // removeAttachment. On failure the download button returns and an error is built: an
            // I/O cause gives a network error, code 23 the size-too-large text plus a toast, and
            // anything else a generic failure. All errors go to onLinkSelected.
            if (messageId == messageFolderId) {
                if (result == null) {
                    attachmentManager.updateAttachmentProgress(attachmentId, progress);
                    if (progress == 100) {
                        AttachmentViewHolder holder = attachmentManager.findAttachmentStateById(attachmentId);
                        if (holder != null) {
                            if (size >= 0) {
                                holder.size = size;
                            }
                            if (name != null) {
                                holder.fileName = name;
                            }
                            if (contentType != null) {
                                holder.mimeType = contentType;
                            }
                            attachmentManager.updateAttachmentViews(holder);
                        }
                        removeAttachment(attachmentId);
                    }
                } else {
                    AttachmentViewHolder holder = attachmentManager.getAttachmentState(attachmentId);
                    if (holder == null) {
                        return;
                    }
                    holder.cancelButton.setVisibility(View.GONE);
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.hideProgress();
                    String networkErrorMessage;
                    if (result.getCause() instanceof IOException) {
                        networkErrorMessage = context.getString(R.string.status_network_error);
                    } else if (result.getCode() == 23) {
                        networkErrorMessage = context.getString(R.string.attachment_size_too_large_error, holder.fileName);
                    } else {
                        networkErrorMessage = context.getString(R.string.message_view_load_attachment_failed_toast, holder.fileName);
                    }
                    if (result.getCode() == 23) {
                        CollectionUtils.showToast(context, networkErrorMessage);
                    }
                    callbacks.onLinkSelected(networkErrorMessage);
                }
            }
        }

        public void setBytes(long bytes) {
            bytesTotal = bytes;
        }
    }

    /**
     * Handle changes to the message when they arise from external sources
     */
    public class MessageObserver extends ContentObserver implements Runnable {
        /**
         * Whether this observer is registered. onChange and run ignore events after unregister, so
         * a late throttled callback does not reload.
         */
        public boolean registered;
        public final ContentResolver contentResolver;
        public final Throttle throttle;

        public MessageObserver(Handler handler, Context context) {
            super(handler);
            contentResolver = context.getContentResolver();
            // onChange passes events to the throttle, which is built with this Runnable and
            // handler; run then starts the reload.
            throttle = new Throttle("MessageObserver", this, handler);
        }

        public void register(Uri messageUri) {
            unregister(); // Prevents double registration
            // notifyForDescendants is true, so changes to URIs below the given one also notify.
            contentResolver.registerContentObserver(messageUri, true, this);
            registered = true;
        }

        public void unregister() {
            if (!registered) {
                return;
            }
            throttle.cancel();
            contentResolver.unregisterContentObserver(this);
            registered = false;
        }

        @Override
        public void onChange(boolean selfChange) {
            if (registered) {
                throttle.onEvent();
            }
        }

        @Override
        public void run() {
            if (registered) {
                new ReloadMessageTask().executeSerial();
            }
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }
    }

    public class MessageWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // linkify() runs in the loaded page once per showMessageBody call. Later reloads, such
            // as showPictures, skip it.
            if (mHtmlReloadNeeded) {
                view.loadUrl("javascript: linkify();");
                mHtmlReloadNeeded = false;
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Every resource request from the page goes through HtmlEscaper.interceptRequest; a
            // non-null response replaces the normal load.
            return HtmlEscaper.interceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Empty URLs and the bare 'http:' are swallowed. Others pass the same phishing gate as
            // openLink before callbacks decide, and returning true stops the WebView from
            // navigating itself.
            if (!TextUtils.isEmpty(url) && !"http:".equals(url)) {
                if (PhishingChecker.getInstance(context).isEnabled()) {
                    if (PhishingChecker.getInstance(context).checkUrl(url, phishingUrls)) {
                        FileLogger.logInfo(TAG, "Blocking attempt to click phishing url: " + url);
                        showPhishingDialog(url, true);
                        return true;
                    }
                    if (message != null && (message.phishingState == 0 || message.phishingState == 1)) {
                        FileLogger.logInfo(TAG, "Showing phishing not checked warning for message");
                        showPhishingDialog(url, false);
                        return true;
                    }
                }
                return callbacks.onUrlClicked(url, true);
            }
            return true;
        }
    }

    /**
     * Loads the message outside of the UI thread
     */
    public class LoadMessageTask extends BackgroundExecutor<Void, Void, Account2.EmailMessage2> {
        /**
         * The mailbox found in the background. It reaches the conversation field only in
         * onSuccess, on the UI thread.
         */
        public Mailbox2 conversationRef;
        public final boolean forceRefresh;

        public LoadMessageTask(boolean force) {
            super(loaderManagerRef);
            forceRefresh = force;
        }

        @Override
        public Account2.EmailMessage2 doInBackground(Void... params) {
            FragmentActivity activity = getActivity();
            Account2.EmailMessage2 result = null;
            Account2.EmailMessage2 loaded;
            if (activity != null) {
                loaded = createMessage(activity);
            } else {
                loaded = null;
            }
            if (loaded != null) {
                account = EmailAccount.getAccountById(context, loaded.accountKey);
                if ((conversationRef = Mailbox2.getMailboxById(context, loaded.mailboxKey)) != null) {
                    result = loaded;
                }
            } else {
                result = loaded;
            }
            checkSmimeSignature(result);
            if (result != null && result.isMeetingCancellation() && result.meetingInfo != null
                    && ExchangeUtils.supportsMeetingCancel(account)) {
                meetingCancelled = CalendarEventMatcher.processCancellation(context, account, result, false);
            }
            loadAttachmentList(activity, account, result);
            loadPhishingUrls(result);
            return result;
        }

        @Override
        public void onSuccess(Account2.EmailMessage2 message) {
            if (message == null) {
                resetView();
                callbacks.onLoadFailed();
                return;
            }
            messageFolderId = message.id;
            conversation = conversationRef;
            bindMessage(message, forceRefresh);
            callbacks.onContentReady();
            loadContactStatus();
            onAttachmentsLoaded(messageFolderId, conversationRef);
        }
    }

    /**
     * Loads the message body outside of the UI thread
     */
    public class LoadBodyTask extends BackgroundExecutor<Void, Void, String[]> {
        public boolean loadFailed;
        public final long messageId;
        public final boolean showImages;

        public LoadBodyTask(long messageId, boolean showImages) {
            super(loaderManagerRef);
            this.messageId = messageId;
            this.showImages = showImages;
        }

        @Override
        public String[] doInBackground(Void... params) {
            Throwable error;
            try {
                int storageType = EmailBodyStore.getBodyFlag(context, messageId);
                String text;
                String html;
                if (storageType != 0) {
                    FileLogger.logDebug(TAG, "email body was saved into a file");
                    text = EmailBodyStore.readBodyFromFile(context, message);
                    if (storageType == 1) {
                        html = text;
                        text = null;
                    } else if (storageType == 2) {
                        html = null;
                    } else {
                        html = null;
                        text = null;
                    }
                } else {
                    html = Account2.MessageBodies.getHtmlBody(context, messageId);
                    if (html == null) {
                        text = Account2.MessageBodies.getPlainBody(context, messageId);
                    } else {
                        text = null;
                    }
                }
                String htmlText = html != null ? Html.fromHtml(html).toString() : null;
                // URL presence is taken from the HTML if present, otherwise from the text, and
                // then from the subject. It feeds the phishing banner decision.
                noUrlsPresent = true;
                if ((!TextUtils.isEmpty(html) || !TextUtils.isEmpty(text))
                        && Patterns.WEB_URL.matcher(!TextUtils.isEmpty(html) ? html : text).find()) {
                    noUrlsPresent = false;
                }
                if (noUrlsPresent && !TextUtils.isEmpty(message.subject)
                        && Patterns.WEB_URL.matcher(message.subject).find()) {
                    noUrlsPresent = false;
                }
                return new String[]{text, html, htmlText};
            } catch (RuntimeException | IOException | OutOfMemoryError e) {
                error = e;
            }
            FileLogger.logWarning("Email", error, "Exception while loading message body");
            loadFailed = true;
            return null;
        }

        @Override
        public void onSuccess(String[] results) {
            if (results == null) {
                if (loadFailed) {
                    CollectionUtils.showToast(context, R.string.error_loading_message_body);
                }
                resetView();
                return;
            }
            updatePhishingWarning();
            showMessageBody(results[0], results[1], results[2], showImages);
            onBodyLoadedResume();
        }
    }

    public class ContactInfo {
        /**
         * Set to 2 when a status arrives. photoUri holds the status's lookup URI.
         */
        public int lookupState;
        public Uri photoUri;
        public boolean isGalContact;
        public ContactPair contact;

        public ContactInfo(ContactPair contact) {
            this.contact = contact;
        }
    }

    /**
     * Per-row holder stored as the attachment view's tag. It adds the row's widgets and the
     * download flags to the attachment data.
     */
    public static class AttachmentViewHolder extends AttachmentInfo {
        public View view;
        public TextView infoText;
        public TextView nameText;
        public ImageView iconView;
        public ImageButton openButton;
        public ImageButton downloadButton;
        public ImageButton saveButton;
        public ImageButton infoButton;
        public ImageButton cancelButton;
        public ImageView thumbnailView;
        public ImageView loadedIcon;
        public ImageButton shareButton;
        public final ProgressBar progressView;
        public boolean cancelled;
        public boolean downloading;

        public void hideProgress() {
            if (progressView.getVisibility() != View.GONE) {
                progressView.setVisibility(View.GONE);
            }
        }

        /**
         * Example: progress 40 of a 2,000,000-byte file shows the formatted 800,000 over the
         * formatted total. At 100 the bar is hidden, only the size is shown and the downloading
         * state ends.
         */
        public void showProgress(int progress) {
            if (progressView.getVisibility() != View.VISIBLE) {
                progressView.setVisibility(View.VISIBLE);
            }
            if (progressView.isIndeterminate()) {
                progressView.setIndeterminate(false);
            }
            if (downloadButton.getVisibility() != View.GONE) {
                downloadButton.setVisibility(View.GONE);
            }
            String downloaded = ViewFinder.formatSize(infoText.getContext(), (long) (progress / 100.0F * size));
            infoText.setText(infoText.getResources().getString(R.string.message_view_attachment_progress,
                    downloaded, ViewFinder.formatSize(infoText.getContext(), size)));
            nameText.setText(fileName);
            if (progress == 100) {
                hideProgress();
                infoText.setText(ViewFinder.formatSize(infoText.getContext(), size));
                downloading = false;
                cancelButton.setVisibility(View.GONE);
            } else {
                downloading = true;
                cancelButton.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Switches the bar to indeterminate and clears the downloading flag.
         */
        public void showIndeterminateProgress() {
            if (progressView.getVisibility() != View.VISIBLE) {
                progressView.setVisibility(View.VISIBLE);
            }
            if (!progressView.isIndeterminate()) {
                progressView.setIndeterminate(true);
            }
            downloading = false;
        }

        public void showWaitingForDownload() {
            infoText.setText(infoText.getResources().getString(R.string.waiting_for_download));
        }

        public AttachmentViewHolder(Context context, Account2.CalendarAttachment attachment, ProgressBar progressView,
                TextView infoText, TextView nameText, String accountEmail) {
            super(context, attachment, accountEmail);
            this.progressView = progressView;
            this.infoText = infoText;
            this.nameText = nameText;
        }

        /**
         * Copies widgets and flags from another holder but looks up the info and name text views
         * again from its root view. Used by refreshAttachmentViews.
         */
        public AttachmentViewHolder(Context context, AttachmentViewHolder other) {
            super(context, other);
            infoText = (TextView) ViewFinder.find(view = other.view, ResourceIds3.attachment_info);
            nameText = (TextView) ViewFinder.find(view, ResourceIds3.attachment_name);
            iconView = other.iconView;
            openButton = other.openButton;
            downloadButton = other.downloadButton;
            saveButton = other.saveButton;
            infoButton = other.infoButton;
            cancelButton = other.cancelButton;
            thumbnailView = other.thumbnailView;
            loadedIcon = other.loadedIcon;
            shareButton = other.shareButton;
            progressView = other.progressView;
            cancelled = other.cancelled;
            downloading = other.downloading;
        }
    }

    /**
     * Reloads the message after it changed in the database
     */
    public class ReloadMessageTask extends BackgroundExecutor<Void, Void, Account2.EmailMessage2> {
        public ReloadMessageTask() {
            super(loaderManagerRef);
        }

        @Override
        public Account2.EmailMessage2 doInBackground(Void... params) {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return null;
            }
            Account2.EmailMessage2 reloaded = loadMessage(activity);
            checkSmimeSignature(reloaded);
            loadPhishingUrls(reloaded);
            return reloaded;
        }

        @Override
        public void onSuccess(Account2.EmailMessage2 reloaded) {
            if (reloaded != null && reloaded.mailboxKey == message.mailboxKey) {
                isLinkified = false;
                attachmentsLoaded = false;
                message = reloaded;
                showMessageHeader(message);
                applyLongClickPolicy();
                ContactPair[] fromEmails = ContactPair.parseList(message.fromList);
                int length = fromEmails.length;
                int i = 0;
                boolean showImages;
                while (true) {
                    if (i >= length) {
                        showImages = false;
                        break;
                    }
                    if (shouldShowNetworkImages(fromEmails[i].getAddress())) {
                        showImages = true;
                        break;
                    }
                    i++;
                }
                new LoadBodyTask(message.id, showImages).executeSerial();
                return;
            }
            callbacks.onLoadFailed();
        }
    }

    public static class ContactLoaderCallbacks
            implements LoaderManager.LoaderCallbacks<List<ContactStatusLoader.ContactStatus>> {
        public final MessageViewFragmentBase fragment;

        public ContactLoaderCallbacks(MessageViewFragmentBase fragment) {
            this.fragment = fragment;
        }

        /**
         * Recipient batches skip presence; only the sender query asks for it.
         */
        public static Bundle createBatchArgs(ArrayList<String> list) {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("email", list);
            bundle.putBoolean("getPresence", false);
            return bundle;
        }

        public static Bundle createArgs(ArrayList<String> list, boolean getPresence) {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("email", list);
            bundle.putBoolean("getPresence", getPresence);
            return bundle;
        }

        @Override
        public void onLoadFinished(Loader<List<ContactStatusLoader.ContactStatus>> loader,
                List<ContactStatusLoader.ContactStatus> list) {
            for (ContactStatusLoader.ContactStatus status : list) {
                String email = status.getEmail();
                ContactInfo contactInfo = fragment.contactMap.get(email);
                if (contactInfo != null) {
                    contactInfo.lookupState = 2;
                    contactInfo.isGalContact = status.isGalContact();
                    Uri lookupUri = status.lookupUri;
                    if (lookupUri != null) {
                        contactInfo.photoUri = lookupUri;
                    }
                }
                ContactPair sender = ContactPair.parseFirst(fragment.message.fromList);
                if (sender != null && sender.getAddress().equalsIgnoreCase(email)) {
                    boolean clickPending = fragment.contactClickStage == 1;
                    fragment.contactClickStage = 2;
                    fragment.saveUri = status.lookupUri;
                    int presenceRes;
                    boolean presence;
                    // Presence counts only for another user's address that is in the account's
                    // domain or is internal, and whose presence icon is not an offline one.
                    if (!email.equals(fragment.accountEmail)
                            && (CollectionUtils.isSameDomain(CollectionUtils.getDomain(fragment.accountEmail), email, fragment.context)
                            || CollectionUtils.isInternalAddress(email, fragment.context))
                            && (presenceRes = status.presenceIcon) != DrawableIds2.ic_presence_offline
                            && presenceRes != android.R.drawable.presence_offline) {
                        presence = true;
                    } else {
                        presence = false;
                    }
                    fragment.onContactPresenceChanged(presence);
                    // The NONE status, compared by identity, leaves the icon and photo as they
                    // were.
                    if (status != ContactStatusLoader.ContactStatus.NONE) {
                        if (status.isPresenceHidden()) {
                            fragment.presenceIcon.setVisibility(View.GONE);
                        } else {
                            fragment.presenceIcon.setVisibility(View.VISIBLE);
                            fragment.presenceIcon.setImageResource(status.presenceIcon);
                        }
                        Bitmap photo = status.photo;
                        if (photo != null) {
                            Bitmap bitmap = BitmapScaler.getRoundedBitmap(photo, fragment.statusBarHeight);
                            fragment.senderBadge.setVisibility(View.GONE);
                            fragment.senderBadgePicture.setVisibility(View.VISIBLE);
                            fragment.senderBadgePicture.setImageBitmap(bitmap);
                        }
                        if (status.isGalContact()) {
                            fragment.forceLoadImages = true;
                        }
                        if (clickPending) {
                            fragment.onSenderClicked();
                        }
                    }
                }
            }
            fragment.loadNextContactBatch();
        }

        @Override
        public void onLoaderReset(Loader<List<ContactStatusLoader.ContactStatus>> loader) {}

        @Override
        public Loader<List<ContactStatusLoader.ContactStatus>> onCreateLoader(int id, Bundle bundle) {
            return new ContactStatusLoader(fragment.context, bundle.getStringArrayList("email"),
                    bundle.getBoolean("getPresence", false), fragment.accountEmail);
        }
    }

    /**
     * Loads the attachments of the message and adds their views
     */
    public class LoadAttachmentsTask extends BackgroundExecutor<Long, Void, Account2.CalendarAttachment[]> {
        public LoadAttachmentsTask() {
            super(loaderManagerRef);
        }

        @Override
        public Account2.CalendarAttachment[] doInBackground(Long... messageIds) {
            return Account2.CalendarAttachment.restoreAttachmentsWithMessageId(context, messageIds[0]);
        }

        @Override
        public void onSuccess(Account2.CalendarAttachment[] result) {
            if (result == null) {
                setLoadingState(true, false);
                attachmentsLoaded = true;
                return;
            }
            try {
                attachmentsLayout.removeAllViews();
                attachments.clear();
                int shownCount = 0;
                int pendingCount = 0;
                boolean inlineImagesEmbedded = false;
                for (Account2.CalendarAttachment attachment : result) {
                    attachments.add(attachment);
                    if (htmlBody != null && attachment.contentId != null && attachment.contentUri != null) {
                        int lastIndexOf = attachment.fileName.lastIndexOf('.');
                        String extension = lastIndexOf != -1 ? attachment.fileName.substring(lastIndexOf + 1) : null;
                        if (!TextUtils.isEmpty(extension)
                                && HtmlEscaper.INLINE_IMAGE_EXTENSIONS.contains(extension.toLowerCase())) {
                            // Inline images are shown in the body instead of the attachment list
                            htmlBody = HtmlEscaper.embedInlineImage(htmlBody, attachment, null);
                            inlineImagesEmbedded = true;
                            continue;
                        }
                    }
                    attachmentManager.addAttachmentView(attachment, MessageViewFragmentBase.this, accountEmail);
                    shownCount++;
                    int state = attachment.uiState;
                    if (state != 0 && state != 1) {
                        continue;
                    }
                    pendingCount++;
                }
                setAttachmentCount(shownCount);
                ownerCount = pendingCount;
                // Download-all is hidden when nothing is pending or at most one row exists.
                if ((ownerCount == 0L || attachmentCount <= 1) && attachmentDownloadAll.getVisibility() == View.VISIBLE) {
                    attachmentDownloadAll.setVisibility(View.GONE);
                }
                // The embedded HTML moves to htmlBodyLoaded and htmlBody is cleared, so a later
                // run embeds nothing until showMessageBody prepares it again. The WebView reloads
                // only if something was embedded.
                htmlBodyLoaded = htmlBody;
                htmlBody = null;
                if (inlineImagesEmbedded) {
                    loadHtmlIntoWebView(htmlBodyLoaded);
                }
            } finally {
                // Even when building the rows throws, the content is shown and attachmentsLoaded
                // is set.
                setLoadingState(true, false);
                attachmentsLoaded = true;
            }
        }
    }

    /**
     * Checks the calendar for meetings that conflict with the invite.
     */
    public class MeetingConflictTask extends AsyncTask<Void, Void, Void> {
        public boolean isAvailable;
        public String startTime;
        public String endTime;

        public MeetingConflictTask(String startTimeStr, String endTimeStr) {
            startTime = startTimeStr;
            endTime = endTimeStr;
        }

        @Override
        public Void doInBackground(Void... params) {
            // Counts calendar instances that overlap the invite. isAvailable stays false when the
            // activity is gone or any query step throws, so the busy icon is shown.
            Context activity = getActivity();
            if (activity == null) {
                return null;
            }
            Calendar start = CollectionUtils.parseCalendar(startTime);
            Calendar end = CollectionUtils.parseCalendar(endTime);
            // The window shrinks by one minute at each end. Example: an invite from 10:00 to 11:00
            // is checked from 10:01 to 10:59.
            start.setTimeInMillis(start.getTimeInMillis() + 60000L);
            end.setTimeInMillis(end.getTimeInMillis() - 60000L);

            Cursor cursor = null;
            Cursor personalCursor = null;
            try {
                // The account calendar is queried by account name, and columns are read by
                // position in the order of this projection.
                cursor = CalendarEvents.queryInstances(activity.getContentResolver(),
                        new String[]{"_sync_id", "dtstart", "dtend", "eventStatus", "selfAttendeeStatus", "availability"},
                        start.getTimeInMillis(), end.getTimeInMillis(), "account_name=?",
                        new String[]{account.emailAddress}, null);
                StringBuffer meetingsBuffer = new StringBuffer();
                int busyCount = 0;
                while (cursor.moveToNext()) {
                    meetingsBuffer.append("[Meeting: ");
                    String id = cursor.getString(0);
                    long dtStart = cursor.getLong(1);
                    long dtEnd = cursor.getLong(2);
                    int status = cursor.getInt(3);
                    int selfStatus = cursor.getInt(4);
                    int availability = cursor.getInt(5);
                    meetingsBuffer.append("ID=");
                    meetingsBuffer.append(id);
                    meetingsBuffer.append(" Start=");
                    meetingsBuffer.append(dtStart);
                    meetingsBuffer.append(" End=");
                    meetingsBuffer.append(dtEnd);
                    meetingsBuffer.append(" Status=");
                    meetingsBuffer.append(status);
                    meetingsBuffer.append(" SelfStatus=");
                    meetingsBuffer.append(selfStatus);
                    meetingsBuffer.append(" Availability=" + availability);
                    // Ignore cancelled meetings and free time
                    if (status != 2 && selfStatus != 2 && availability != 1) {
                        meetingsBuffer.append("] ");
                        busyCount++;
                    } else {
                        meetingsBuffer.append(" SKIPPED] ");
                    }
                }

                boolean shouldCheckPersonalCalendar = context
                        .getSharedPreferences("com.zalrenex.maas360.calendar_preferences", Context.MODE_PRIVATE)
                        .getBoolean("preferences_show_personal_calendar", false);

                int personalMeetingsCount = 0;
                // Personal calendar rows are read at fixed column positions 0, 2, 3, 4, 5 and 10.
                // Any instance not skipped makes the invitee busy.
                if (shouldCheckPersonalCalendar) {
                    personalCursor = CalendarEvents.queryInstances(getContext(), start.getTimeInMillis(),
                            end.getTimeInMillis(), null, null, null);
                    while (personalCursor.moveToNext()) {
                        meetingsBuffer.append("[Personal Meeting: ");
                        String id = personalCursor.getString(0);
                        long dtStart = personalCursor.getLong(2);
                        long dtEnd = personalCursor.getLong(3);
                        int status = personalCursor.getInt(4);
                        int selfStatus = personalCursor.getInt(5);
                        int availability = personalCursor.getInt(10);
                        meetingsBuffer.append("ID=");
                        meetingsBuffer.append(id);
                        meetingsBuffer.append(" Start=");
                        meetingsBuffer.append(dtStart);
                        meetingsBuffer.append(" End=");
                        meetingsBuffer.append(dtEnd);
                        meetingsBuffer.append(" Status=");
                        meetingsBuffer.append(status);
                        meetingsBuffer.append(" SelfStatus=");
                        meetingsBuffer.append(selfStatus);
                        meetingsBuffer.append(" Availability=" + availability);
                        if (status != 2 && selfStatus != 2 && availability != 1) {
                            meetingsBuffer.append("] ");
                            personalMeetingsCount++;
                            continue;
                        }
                        meetingsBuffer.append(" SKIPPED] ");
                    }
                }

                FileLogger.logInfo(TAG, "Checked meeting conflicts between " + start.getTimeInMillis() + " and "
                                + end.getTimeInMillis() + " and found: ",
                        meetingsBuffer.length() > 0 ? meetingsBuffer.toString() : " no conflicts");

                EmailAccount emailAccount = account;
                String serverType;
                int allowedBusyCount;
                // Servers whose name contains the checked substring allow no busy instance; others
                // allow one. Example: two busy instances on another server make isAvailable false,
                // while one keeps it true.
                if (emailAccount != null && (serverType = emailAccount.serverName) != null
                        && serverType.toLowerCase().contains("lotus")) {
                    allowedBusyCount = 0;
                } else {
                    allowedBusyCount = 1;
                }
                isAvailable = busyCount <= allowedBusyCount;
                if (shouldCheckPersonalCalendar) {
                    isAvailable = isAvailable && personalMeetingsCount == 0;
                }
            } catch (Exception e) {
                // The availability cannot be determined
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (personalCursor != null) {
                    personalCursor.close();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                inviteIcon.setImageDrawable(getResources()
                        .getDrawable(isAvailable ? DrawableIds2.invitee_available : DrawableIds2.invitee_busy));
            } catch (Exception e) {
                // ignoring this exception.
            }
        }
    }
}
