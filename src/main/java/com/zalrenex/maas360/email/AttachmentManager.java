/*
 * Builds and manages one row view per calendar attachment inside a LinearLayout container, keeping
 * each row's state in an AttachmentViewHolder stored as the row's tag and as the tag of each of
 * its buttons. addAttachmentView inflates a row, wires its clicks and calls updateAttachmentViews
 * to choose which of the load, cancel, save, share and info buttons show; onClick then dispatches
 * by view id to the load, cancel, open, save, share or info action. Download requests go to the
 * controller field, and updateAttachmentProgress applies progress to a row looked up by attachment
 * id. context, fragment and container must be set before rows are added, and getStatus and the
 * three restriction methods are overridable hooks whose defaults never restrict anything.
 */
package com.zalrenex.maas360.email;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.zalrenex.maas360.android.pim.R;
import com.zalrenex.maas360.androidbase.app.docs.DocumentIntents;
import com.zalrenex.maas360.androidbase.app.docs.DocumentIntents.ShareRestriction;
import com.zalrenex.maas360.email.activity.MessageViewFragmentBase.AttachmentViewHolder;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.Account2;
import unnamed.Account2.CalendarAttachment;
import unnamed.AgentAppInfo;
import unnamed.AgentRegistry;
import unnamed.Analytics;
import unnamed.AppContext;
import unnamed.AttachmentDownloader;
import unnamed.AttachmentInfo;
import unnamed.AttachmentInfoDialog;
import unnamed.AttachmentUtils;
import unnamed.AuthException2;
import unnamed.BackgroundExecutor;
import unnamed.CipherConfig;
import unnamed.CollectionUtils;
import unnamed.ColorResources;
import androidx.core.content.ContextCompat;
import unnamed.FileIcons;
import unnamed.FileLogger;
import unnamed.IntentHelper;
import unnamed.IntentHelper.ChooserConfig;
import unnamed.IntentHelper.ChooserItem;
import unnamed.IntentHelper.ChooserListener;
import unnamed.KeyScope;
import unnamed.LongBitUtils;
import unnamed.PackageUtil;
import unnamed.ResourceIds3;
import unnamed.SdkActivator;
import unnamed.SyncOptions;
import unnamed.ViewFinder;

public class AttachmentManager implements OnClickListener {

    /**
     * Returned by getTag, which saveAttachment uses as the log tag when starting a chosen intent
     * fails.
     */
    public static final String TAG = "a";
    /**
     * Receives load and cancel requests; both calls pass the attachment id, 0L and the message id.
     */
    public Controller controller;
    public Context context;
    public FragmentActivity fragment;
    public MainThreadListener<Controller.Callback> listener;
    /**
     * Shared tracker handed to every background task this class starts: the thumbnail loads and
     * the one-second delay in loadAttachment.
     */
    public final BackgroundExecutor.Tracker taskExecutor = new BackgroundExecutor.Tracker();
    /**
     * Holds one inflated row per attachment; the lookup methods scan its children in order, and
     * its parent is made visible whenever a row is added.
     */
    public LinearLayout container;

    /**
     * Loads the thumbnail, or the file icon for protected files, of an attachment.
     */
    public class ThumbnailTask extends BackgroundExecutor<Void, Void, Object> {
        public final AttachmentViewHolder attachment;

        public ThumbnailTask(AttachmentViewHolder attachment) {
            super(taskExecutor);
            this.attachment = attachment;
        }

        @Override
        public Object doInBackground(Void... params) {
            // Protected attachments get a drawable resource id instead of a decoded bitmap, so
            // this returns an Integer, a Bitmap, or null when decoding fails.
            boolean isEncrypted = AttachmentUtils.isProtected(context, attachment.attachmentId);
            if (isEncrypted) {
                return FileIcons.getIconResource(AttachmentUtils.getExtension(attachment.fileName),
                        isEncrypted);
            }
            return createPreview(context, attachment);
        }

        @Override
        public void onSuccess(Object result) {
            // Null means preview decoding failed; the row keeps the file-type icon that
            // addAttachmentView set.
            if (result == null) {
                return;
            }

            if (result instanceof Bitmap) {
                attachment.iconView.setImageBitmap((Bitmap) result);
            } else {
                // Any non-Bitmap result is the Integer resource id from the protected branch of
                // doInBackground.
                attachment.iconView.setImageDrawable(
                        ContextCompat.getDrawable(context, (Integer) result));
            }
        }
    }

    /**
     * Hook that returns -1 here; a status of 4 hides save and share and makes
     * openAttachmentInViewer return, so with this default those paths never trigger.
     */
    public int getStatus() {
        return -1;
    }

    /**
     * Hook for rights-management restriction; when true it hides save, forces the viewer's
     * copy/paste, share and export restrictions, and sets the bitmask bit in saveAttachment.
     */
    public boolean isRmsRestricted() {
        return false;
    }

    /**
     * Hook copied into the viewer and save intents as PRINT_RESTRICTED_EXTERNALLY; in the viewer
     * intent it also forces printIsRestricted.
     */
    public boolean isPrintRestricted() {
        return false;
    }

    /**
     * Hook that hides the share button, hides the viewer's share-file button and is passed to
     * DocumentIntents.getShareRestriction.
     */
    public boolean isExternallyRestricted() {
        return false;
    }

    /**
     * ThumbnailTask calls this entry point, which only delegates to decodePreview.
     */
    public static Bitmap createPreview(Context context, final AttachmentInfo attachment) {
        return decodePreview(context, attachment);
    }

    public static Bitmap decodePreview(Context context, AttachmentInfo attachment) {
        try {
            // Requests a 62 by 62 thumbnail URI; any exception from building the URI, opening or
            // decoding is logged and turns into a null result, and decodeStream itself returns
            // null for data it cannot decode.
            Uri uri = AttachmentUtils.getThumbnailUri(attachment.accountId, attachment.attachmentId,
                    62, 62);
            ContentResolver resolver = context.getContentResolver();
            // try-with-resources closes the stream even when decoding throws.
            try (InputStream stream = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(stream);
            }
        } catch (Exception e) {
            FileLogger.logDebug("Email", "Attachment preview failed with exception " + e.getMessage());
        }
        return null;
    }

    /**
     * Does nothing when no fragment is set; a missing handler becomes a long toast instead of an
     * uncaught exception.
     */
    public final void startActivitySafely(Intent intent) {
        try {
            if (fragment != null) {
                fragment.startActivity(intent);
            }
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context,
                    context.getString(R.string.no_application), Toast.LENGTH_LONG)
                            .show();
        }
    }

    /**
     * Picks one of three layouts: neither loadable nor savable (only info shown, row not
     * clickable), downloaded (full progress, save/share or the loaded icon, thumbnail load), or
     * not yet downloaded (load, or cancel and a waiting state if already queued). Every button is
     * then tagged with the holder so onClick can recover it.
     */
    public void updateAttachmentViews(final AttachmentViewHolder attachment) {
        ImageView loadedIcon = attachment.loadedIcon;
        View loadButton = attachment.downloadButton;
        View infoButton = attachment.infoButton;
        View cancelButton = attachment.cancelButton;
        View saveButton = attachment.saveButton;
        View shareButton = attachment.shareButton;
        View mainBody = attachment.view;

        // Decide if RMS restriction allows any saving of the file.
        boolean canSave = attachment.canSave && !isRmsRestricted();
        // Status 4 hides save even when policy allows it; the downloaded branch repeats the check
        // before showing save again.
        if (!canSave || getStatus() == 4) {
            saveButton.setVisibility(View.GONE);
        }

        boolean canShare = attachment.canShare && !isExternallyRestricted();
        if (!canShare || getStatus() == 4) {
            shareButton.setVisibility(View.GONE);
        }

        // Example: canLoad false with canSave true skips this branch, so a row that cannot be
        // opened still gets the downloaded or the not-downloaded layout.
        if (!attachment.canLoad && !canSave) {
            attachment.hideProgress();
            mainBody.setClickable(false);
            loadedIcon.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            loadButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            infoButton.setVisibility(View.VISIBLE);
        } else if (attachment.downloaded) {
            // A downloaded file shows a full bar.
            attachment.showProgress(100);
            boolean buttonVisible = false;

            if (canSave && getStatus() != 4) {
                saveButton.setVisibility(View.VISIBLE);
                loadedIcon.setVisibility(View.GONE);
                buttonVisible = true;
            }

            if (canShare && getStatus() != 4) {
                shareButton.setVisibility(View.VISIBLE);
                loadedIcon.setVisibility(View.GONE);
                buttonVisible = true;
            }

            // When neither save nor share is shown, the loaded icon marks the row as downloaded
            // instead.
            if (buttonVisible == false) {
                loadedIcon.setVisibility(View.VISIBLE);
            }

            // infoType 0 hides the info button; any other value shows it and is later passed to
            // AttachmentInfoDialog by showInfo.
            if (attachment.infoType == 0) {
                infoButton.setVisibility(View.GONE);
            } else {
                infoButton.setVisibility(View.VISIBLE);
            }

            loadButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);

            // Thumbnails are requested only in the downloaded branch; other rows keep the
            // file-type icon.
            loadThumbnail(attachment);
        } else {
            saveButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            infoButton.setVisibility(View.GONE);
            loadedIcon.setVisibility(View.GONE);

            // A download already queued with AttachmentDownloader shows cancel and the waiting
            // state instead of the load button.
            if (AttachmentDownloader.isQueued(attachment.attachmentId)) {
                loadButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
                attachment.showIndeterminateProgress();
                attachment.showWaitingForDownload();
            } else {
                loadButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
            }
        }

        // onClick casts view.getTag() to AttachmentViewHolder, so every button must carry the
        // holder before it can be clicked.
        loadButton.setTag(attachment);
        infoButton.setTag(attachment);
        cancelButton.setTag(attachment);
        saveButton.setTag(attachment);
        shareButton.setTag(attachment);
    }

    public void loadThumbnail(AttachmentViewHolder attachment) {
        // Each call starts a new background task; its result lands on the holder's iconView.
        new ThumbnailTask(attachment).execute();
    }

    /**
     * A non-null clickListener replaces this class only for the row body, save and share; load,
     * info and cancel always go to onClick here.
     */
    public void addAttachmentView(Account2.CalendarAttachment attachmentInfo, OnClickListener clickListener, String emailAddress) {
        LayoutInflater inflater = fragment.getLayoutInflater();
        View attachmentView = inflater.inflate(R.layout.message_view_attachment, null);
        ImageView loadedIcon = (ImageView) ViewFinder.find(attachmentView, ResourceIds3.download_loaded);
        TextView nameView = (TextView) ViewFinder.find(attachmentView, ResourceIds3.attachment_name);
        TextView sizeView = (TextView) ViewFinder.find(attachmentView, ResourceIds3.attachment_info);
        ImageView fileIconView = (ImageView) ViewFinder.find(attachmentView, ResourceIds3.attachment_icon);
        ImageButton loadButton = (ImageButton) ViewFinder.find(attachmentView, ResourceIds3.load);
        ImageButton infoButton = (ImageButton) ViewFinder.find(attachmentView, ResourceIds3.info);
        ImageButton cancelButton = (ImageButton) ViewFinder.find(attachmentView, ResourceIds3.cancel);
        ImageButton saveButton = (ImageButton) ViewFinder.find(attachmentView, ResourceIds3.save);
        ImageButton shareButton = (ImageButton) ViewFinder.find(attachmentView, ResourceIds3.share);
        ProgressBar progressBar = (ProgressBar) ViewFinder.find(attachmentView, ResourceIds3.progress);

        AttachmentViewHolder attachment = new AttachmentViewHolder(context, attachmentInfo,
                progressBar, sizeView, nameView, emailAddress);
        // downloaded is set once from CollectionUtils when the row is built, and
        // updateAttachmentViews below reads it to pick the layout.
        if (CollectionUtils.isAttachmentDownloaded(context, attachmentInfo)) {
            attachment.downloaded = true;
        }
        attachment.view = attachmentView;
        attachment.loadedIcon = loadedIcon;
        attachment.downloadButton = loadButton;
        attachment.infoButton = infoButton;
        attachment.cancelButton = cancelButton;
        attachment.saveButton = saveButton;
        attachment.iconView = fileIconView;
        attachment.shareButton = shareButton;

        // refreshAllAttachments and the find methods read this tag back and dereference it without
        // a null check, so every child of container needs a holder tag like the one set here.
        attachmentView.setTag(attachment);
        attachmentView.setOnClickListener(clickListener == null ? this : clickListener);
        loadButton.setOnClickListener(this);
        infoButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(clickListener == null ? this : clickListener);
        shareButton.setOnClickListener(clickListener == null ? this : clickListener);

        nameView.setText(attachment.fileName);
        sizeView.setText(ViewFinder.formatSize(context, attachment.size));

        updateAttachmentViews(attachment);

        final String extension = AttachmentUtils.getExtension(attachment.fileName);
        // protectedFile 1 selects the protected variant of the extension icon; this icon stays
        // until a ThumbnailTask replaces it.
        final boolean isProtected = attachmentInfo.protectedFile == 1;
        final Drawable icon = context.getResources().getDrawable(
                FileIcons.getIconResource(extension, isProtected));
        if (icon != null) {
            fileIconView.setImageDrawable(icon);
        }

        // Adding a row also makes the container's parent visible; clearAttachments does not hide
        // it again.
        container.addView(attachmentView);
        ((View) (container.getParent())).setVisibility(View.VISIBLE);
    }

    public void addAttachment(CalendarAttachment attachmentInfo, String emailAddress) {
        // A null listener means this class also handles row, save and share clicks.
        addAttachmentView(attachmentInfo, null, emailAddress);
    }

    /**
     * Clear all attachments
     */
    public void clearAttachments() {
        // Holders go away with their views, so id lookups return null afterwards.
        container.removeAllViews();
    }

    /**
     * Start loading every attachment shown in the layout.
     */
    public void refreshAllAttachments() {
        // Calls loadAttachment for every row; rows already downloaded or downloading return early
        // there.
        for (int i = 0; i < container.getChildCount(); i++) {
            View viewContainer = container.getChildAt(i);
            AttachmentViewHolder attachment = (AttachmentViewHolder) viewContainer.getTag();
            loadAttachment(attachment);
        }
    }

    public AttachmentViewHolder getAttachmentState(long attachmentId) {
        // Returns null when no row has this id, and the first row in container order when ids
        // repeat.
        View view = findAttachmentView(attachmentId);
        if (view != null) {
            return (AttachmentViewHolder) view.getTag();
        }
        return null;
    }

    public AttachmentViewHolder findAttachmentStateById(long attachmentId) {
        int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            View viewContainer = container.getChildAt(i);
            AttachmentViewHolder tag = (AttachmentViewHolder) viewContainer
                    .getTag();
            if (tag.attachmentId == attachmentId) {
                return tag;
            }
        }

        return null;
    }

    /**
     * Find attachment view by attachmentId from the layout.
     */
    public View findAttachmentView(long attachmentId) {
        // Linear scan in container order; the first row whose holder has the id wins.
        int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            View result = container.getChildAt(i);
            AttachmentViewHolder tag = (AttachmentViewHolder) result.getTag();
            if (tag.attachmentId == attachmentId) {
                return result;
            }
        }

        return null;
    }

    @Override
    public void onClick(View view) {
        // Each branch casts the clicked view's tag to the holder set in addAttachmentView and
        // updateAttachmentViews. A click on the row body, id message_view_attachment, opens or
        // loads the file; ids not listed here are ignored.
        if (view.getId() == ResourceIds3.load) {
            loadAttachment((AttachmentViewHolder) view.getTag());

        } else if (view.getId() == ResourceIds3.info) {
            showInfo((AttachmentViewHolder) view.getTag());

        } else if (view.getId() == ResourceIds3.share) {
            shareAttachment((AttachmentViewHolder) view.getTag());

        } else if (view.getId() == ResourceIds3.save) {
            saveAttachment((AttachmentViewHolder) view.getTag());

        } else if (view.getId() == ResourceIds3.message_view_attachment) {
            openAttachment((AttachmentViewHolder) view.getTag());

        } else if (view.getId() == ResourceIds3.cancel) {
            cancelDownload((AttachmentViewHolder) view.getTag());

        }
    }

    public void cancelDownload(AttachmentViewHolder attachment) {
        // Logs an analytics event carrying the attachment id, asks the controller to cancel, and
        // puts the row back in its idle layout with name and size restored.
        Bundle bundle = new Bundle();
        bundle.putLong("attID", attachment.attachmentId);
        Analytics.logEvent("cancel", AttachmentDownloader.class.getSimpleName(), bundle);
        controller.cancelLoadAttachment(attachment.attachmentId, 0L, attachment.messageId);
        attachment.downloadButton.setVisibility(View.VISIBLE);
        attachment.cancelButton.setVisibility(View.GONE);
        attachment.nameText.setText(attachment.fileName);
        attachment.infoText.setText(ViewFinder.formatSize(context, attachment.size));
        attachment.hideProgress();
        attachment.downloading = false;
        // saved true makes loadAttachment's delayed callback skip showing cancel and makes
        // updateAttachmentProgress reset the row instead of showing progress.
        attachment.saved = true;
    }

    public void openAttachment(AttachmentViewHolder attachment) {
        // Downloaded rows open in the viewer; any other row starts a download.
        if (attachment.downloaded) {
            openAttachmentInViewer(attachment);
        } else {
            loadAttachment(attachment);
        }
    }

    public void showInfo(AttachmentViewHolder attachment) {
        // infoType selects the dialog content; the dialog is shown with a null fragment tag.
        AttachmentInfoDialog.newInstance(context, attachment.infoType).show(
                fragment.getSupportFragmentManager(), null);
    }

    public void loadAttachment(final AttachmentViewHolder attachment) {
        // Do nothing - we're already downloading or downloaded
        if (attachment.downloaded || attachment.downloading) {
            return;
        }

        // Cleared so updateAttachmentProgress shows progress for this new download instead of
        // resetting the row.
        attachment.saved = false;
        attachment.downloadButton.setVisibility(View.GONE);
        // A non-zero load/save option shows cancel and the waiting message at once; option 0 shows
        // them after a one-second delay.
        int loadSaveOption = AttachmentDownloader.getLoadSaveOption();
        if (loadSaveOption != 0) {
            attachment.cancelButton.setVisibility(View.VISIBLE);
            attachment.showWaitingForDownload();
        } else {
            attachment.cancelButton.setVisibility(View.GONE);
            // The delay runs on taskExecutor; onSuccess checks state again because in that second
            // the download may have finished, begun reporting progress, or been cancelled.
            BackgroundExecutor<Void, Void, Void> executor = new BackgroundExecutor<Void, Void, Void>(
                    taskExecutor) {

                @Override
                public Void doInBackground(Void... params) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                    return null;
                }

                @Override
                public void onSuccess(Void result) {
                    if (!attachment.downloaded && !attachment.saved) {
                        attachment.cancelButton.setVisibility(View.VISIBLE);
                        // Once downloading is true, the waiting message is not put back over the
                        // progress display.
                        if (!attachment.downloading) {
                            attachment.showWaitingForDownload();
                        }
                    }
                }
            };
            executor.execute();
        }
        // In both branches the request is sent right away, after the indeterminate progress is
        // shown.
        attachment.showIndeterminateProgress();
        controller.loadAttachment(attachment.attachmentId, 0L,
                attachment.messageId);
    }

    public final void openAttachmentInViewer(AttachmentViewHolder attachment) {
        // Returns silently for rows that cannot load or when status is 4; notSaved shows a toast
        // instead of opening.
        if (!attachment.canLoad) {
            return;
        }

        if (getStatus() == 4) {
            return;
        }

        if (attachment.notSaved) {
            CollectionUtils.showToast(context, R.string.message_view_status_attachment_not_saved);
            return;
        }

        try {
            final boolean canSave = attachment.canSave;
            Intent intent = attachment.createViewIntent(context,
                    attachment.accountId);

            final Uri dataUri = AttachmentUtils.getAttachmentUri(attachment.accountId,
                    attachment.attachmentId);
            final ContentResolver resolver = context.getContentResolver();
            // resolveDataUri turns the attachment URI into the content URI that both the
            // encryption lookup and the decryptedContentUri extra use.
            final Uri contentUri = AttachmentUtils.resolveDataUri(resolver, dataUri);

            // Encryption info is looked up in the email key scope, keyed by the content URI
            // string.
            final CipherConfig encryptionInfo = AppContext.getInstance().getKeystoreHolder().getKeystoreDao()
                    .getEncryptionInfo(KeyScope.EMAIL, contentUri.toString());

            intent.putExtra("id", attachment.attachmentId);
            intent.putExtra("fileName", attachment.fileName);
            intent.putExtra("ENCRYPTION_INFO", encryptionInfo);
            intent.putExtra("decryptedContentUri", contentUri);
            // The RMS hook forces copy/paste, share and export restriction on top of the
            // per-message sync options and hides the viewer's save button.
            intent.putExtra("copyPasteRestricted", SyncOptions.isCopyPasteRestricted(context, attachment.messageId) || isRmsRestricted());
            intent.putExtra("shareRestricted", SyncOptions.isShareRestricted(context, attachment.messageId) || isRmsRestricted());
            intent.putExtra("showSaveButton", canSave && !isRmsRestricted());
            intent.putExtra("rmsExportRestricted", isRmsRestricted());
            // Example: with isPrintRestricted false and a registry that reports printing disabled,
            // printIsRestricted is true while PRINT_RESTRICTED_EXTERNALLY stays false; with no
            // registry instance only the hook counts.
            intent.putExtra("printIsRestricted", isPrintRestricted()
                    || AgentRegistry.getInstance() != null && !AgentRegistry.getInstance().isPrintEnabled());
            intent.putExtra("PRINT_RESTRICTED_EXTERNALLY", isPrintRestricted());
            // With no registry instance the share-file button is hidden.
            final boolean showShareOption = AgentRegistry.getInstance() != null ?
                    AgentRegistry.getInstance().isShareFileAllowed() : false;
            final boolean isExternallyRestricted = isExternallyRestricted();
            intent.putExtra("showShareFileButton",
                    showShareOption && !isExternallyRestricted);
            intent.putExtra("emailAddress", attachment.emailAddress);
            // A missing viewer becomes the no-application toast here; the outer catch shows the
            // display-attachment toast instead.
            try {
                fragment.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(context, context.getString(R.string.no_application), Toast.LENGTH_LONG).show();
            }
        } catch (ActivityNotFoundException ex) {
            CollectionUtils.showToast(context, R.string.message_view_display_attachment_toast);
        }
    }

    public void saveAttachment(final AttachmentViewHolder attachment) {
        // If the package named by SdkActivator is installed, offers a chooser with a save intent
        // aimed at PackageUtil.getDocStorePackage(packageName) and, for vCards, this app's vCard
        // viewer. If it is not installed, or the chooser throws ActivityNotFoundException, an
        // INSTALL_FIRST_PARTY_APP intent is sent to that package name.
        final String packageName = SdkActivator.getMaaS360PackageName2();
        if (PackageUtil.isPackageInstalled(context.getApplicationContext(), packageName)) {

            final Uri dataUri =
                    AttachmentUtils.getAttachmentUri(attachment.accountId, attachment.attachmentId);
            final ContentResolver resolver = context.getContentResolver();
            final Uri contentUri = AttachmentUtils.resolveDataUri(resolver, dataUri);

            boolean isMailAttachmentSharingDisabled = false;

            try {
                // An AuthException2 while reading agent info counts as sharing allowed.
                isMailAttachmentSharingDisabled =
                        AgentAppInfo.getAgentInfo().isMailAttachmentSharingDisabled();
            } catch (AuthException2 authException) {
                isMailAttachmentSharingDisabled = false;
            }

            // Either sharing disabled or the RMS hook sets the bitmask from LongBitUtils.or(0L,
            // 1L); with both false the bitmask is 0L.
            long bitmask = (isMailAttachmentSharingDisabled || isRmsRestricted()) ?
                    LongBitUtils.or(0L, 1L) : 0L;
            final Intent docstoreIntent =
                    new Intent("com.zalrenex.maas360.docstore_SAVE_TO_DOCSTORE");
            docstoreIntent.setPackage(PackageUtil.getDocStorePackage(packageName));
            docstoreIntent.putExtra("PRIMARY_BITMASK_FROM_EMAIL", bitmask);
            docstoreIntent.setData(contentUri);
            // Read permission on contentUri is granted so the receiving app can open the data.
            docstoreIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            docstoreIntent.putExtra("PRINT_RESTRICTED_EXTERNALLY",
                    isPrintRestricted());
            List<Intent> intents = new ArrayList<>();
            intents.add(docstoreIntent);

            // Offer the vCard viewer as well for vCards
            if ("text/x-vcard".equals(attachment.mimeType)) {
                final Intent vcardIntent =
                        new Intent("com.zalrenex.maas360.emailcommon.action.VIEW_VCARD");
                // The vCard viewer intent is limited to this app's own package.
                vcardIntent.setPackage(fragment.getPackageName());
                vcardIntent.setDataAndType(contentUri, attachment.mimeType);
                vcardIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intents.add(vcardIntent);
            }

            try {
                IntentHelper.showAppChooser(fragment,
                        intents,
                        attachment.fileName,
                        new IntentHelper.ChooserListener() {
                            @Override
                            public void onShow2() {
                                // nothing
                            }

                            @Override
                            public void onDismiss2() {
                                // nothing
                            }

                            @Override
                            public void onItemSelected(ChooserItem item) {
                                // A copy of the chosen intent is started; if that fails and the
                                // chosen intent is the save intent object, the install intent is
                                // sent instead.
                                try {
                                    fragment.startActivity(
                                            new Intent(item.intent));
                                } catch (ActivityNotFoundException ex) {
                                    FileLogger.logError(AttachmentManager.getTag(), ex);
                                    if (item.intent.equals(docstoreIntent)) {
                                        Intent installFirstPartyIntent =
                                                new Intent("com.zalrenex.maas360.INSTALL_FIRST_PARTY_APP");
                                        installFirstPartyIntent.setPackage(packageName);
                                        installFirstPartyIntent.putExtra("INSTALL_ACTIVITY_APP_IDENTIFIER",
                                                    1);
                                        fragment.startActivity(installFirstPartyIntent);
                                    }
                                }
                            }
                        }, packageName);

            } catch (ActivityNotFoundException e) {
                // Each install intent carries INSTALL_ACTIVITY_APP_IDENTIFIER 1, built the same
                // way in the three places it is sent.
                Intent installFirstPartyIntent =
                        new Intent("com.zalrenex.maas360.INSTALL_FIRST_PARTY_APP");
                installFirstPartyIntent.setPackage(packageName);
                installFirstPartyIntent.putExtra("INSTALL_ACTIVITY_APP_IDENTIFIER",
                            1);
                fragment.startActivity(installFirstPartyIntent);
            }
        } else {
            Intent installFirstPartyIntent =
                    new Intent("com.zalrenex.maas360.INSTALL_FIRST_PARTY_APP");
            installFirstPartyIntent.setPackage(packageName);
            installFirstPartyIntent.putExtra("INSTALL_ACTIVITY_APP_IDENTIFIER",
                    1);
            fragment.startActivity(installFirstPartyIntent);
        }
    }

    public final void shareAttachment(AttachmentViewHolder attachment) {
        // Builds an ACTION_SEND with the share URI as EXTRA_STREAM, lets DocumentIntents filter
        // targets by file extension and the external-restriction hook, then starts a single target
        // directly or shows a chooser for several.
        if (!attachment.canShare) {
            return;
        }

        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(attachment.mimeType);
        shareIntent.putExtra(Intent.EXTRA_STREAM, attachment.createShareUri(context,
                attachment.accountId));

        final String extension = AttachmentUtils.getExtension(attachment.fileName);
        try {
            // The extension comes from the file name, so the restriction lookup does not depend on
            // the MIME type.
            ShareRestriction restriction =
                    DocumentIntents.getShareRestriction(extension, isExternallyRestricted());

            List<Intent> intents = DocumentIntents.buildShareTargets(context,
                    shareIntent, restriction);

            if (intents.isEmpty()) {
                // no application available to handle this intent
                Toast.makeText(context,
                        context.getString(R.string.no_application),
                        Toast.LENGTH_LONG).show();
            } else {
                if (intents.size() == 1) {
                    // Skip the chooser if only one intent exists
                    startActivitySafely(intents.get(0));
                } else {
                    // If we have more than one intent, it is necessary to
                    // display a chooser grid
                    showChooser(context, fragment, intents,
                            attachment.mimeType);
                }
            }
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context,
                    context.getString(R.string.no_application), Toast.LENGTH_LONG)
                    .show();
        }
    }

    public void setFragment(FragmentActivity fragment) {
        this.fragment = fragment;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Titles and button texts come from the context argument, which shadows the field.
     * preferencesKey goes to setPrefsKey, with once and always as the negative and positive
     * buttons. The chosen intent is started through startIntent, so a missing handler becomes a
     * toast.
     */
    public final void showChooser(Context context, Activity activity,
                             List<Intent> intents, String preferencesKey) {
        final String packageName = SdkActivator.getMaaS360PackageName2();
        IntentHelper.showDefaultAppsDialog(
                new ChooserConfig.Builder()
                        .setActivity(activity)
                        .setIntents(intents)
                        .setTitle(context.getString(R.string.app_chooser_share_title))
                        .setListener(new ChooserListener() {
                            @Override
                            public void onShow2() {
                                // no-op
                            }

                            @Override
                            public void onDismiss2() {
                                // no-op
                            }

                            @Override
                            public void onItemSelected(ChooserItem item) {
                                startIntent(AttachmentManager.this, item.intent);
                            }
                        })
                        .setPreferredPackage(packageName)
                        .setNegativeText(context.getString(R.string.open_with_once_text))
                        .setPositiveText(context.getString(R.string.open_with_always_text))
                        .setPrefsKey(preferencesKey)
                        .setHighlightIconRes(ColorResources.PALE_DARK_GREY)
                        .build());
    }

    /**
     * Updates the status of the UI for a particular attachment
     */
    public void updateAttachmentProgress(final long attachmentId,
                                            final int progress) {
        // Ids with no row return quietly.
        AttachmentViewHolder tag = getAttachmentState(attachmentId);

        if (tag == null) {
            return;
        }

        // saved false means a download is active, so progress shows; saved true, set by
        // cancelDownload, resets the row and clears downloading. Example: a progress of 40
        // arriving after a cancel resets the row instead of showing 40.
        if (!tag.saved) {
            tag.downloadButton.setVisibility(View.GONE);
            tag.showProgress(progress);
        } else {
            tag.downloadButton.setVisibility(View.VISIBLE);
            tag.cancelButton.setVisibility(View.GONE);
            tag.nameText.setText(tag.fileName);
            tag.infoText.setText(ViewFinder.formatSize(context, tag.size));
            tag.hideProgress();
            tag.downloading = false;
        }
    }

    public static void startIntent(AttachmentManager attachMgr, Intent intent) {
        // Static bridge the showChooser listener uses to reach startActivitySafely.
        attachMgr.startActivitySafely(intent);
    }

    public static String getTag() {
        return TAG;
    }
}
