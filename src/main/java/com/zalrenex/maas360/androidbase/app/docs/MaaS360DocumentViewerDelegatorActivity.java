/*
 * A transparent, dimmed activity that takes a document intent, collects the apps that may open it
 * and starts one. Candidates come from DocumentIntents.buildExportTargets, plus a secure viewer or
 * secure editor entry, or an install prompt, chosen from policy flags. A single candidate opens
 * directly; several go to a chooser dialog. openIntent starts non-VIEW intents at once, but routes
 * VIEW intents for encrypted or locally copied MIME types through FileCopyTask, which copies the
 * decrypted content into a temp file served by FileProvider before launching. openTask and
 * chooserDialog are the state shared between the chooser callbacks, onDestroy and the copy task,
 * and they decide when the activity finishes.
 */
package com.zalrenex.maas360.androidbase.app.docs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.zalrenex.maas360.android.pim.R;
import com.zalrenex.maas360.androidbase.app.docs.DocumentIntents.ExportRestriction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Set;

import unnamed.AppContext;
import unnamed.AgentAppInfo;
import unnamed.AuthException2;
import unnamed.CipherConfig;
import unnamed.ColorResources5;
import unnamed.DocumentTypes;
import unnamed.DrawableIds;
import unnamed.FileLogger;
import unnamed.IntentHelper;
import unnamed.IoUtils;
import unnamed.MimeTypes;
import unnamed.PackageUtil;
import unnamed.SdkActivator;
import unnamed.SdkActivity;

public class MaaS360DocumentViewerDelegatorActivity extends SdkActivity
{
    public static String TAG = "MaaS360DocumentViewerDelegatorActivity";

    /**
     * Set only when openIntent starts a copy; onDismiss2 reads it so that dismissing the chooser
     * does not finish the activity while a copy is still running.
     */
    public AsyncTask<Void, Void, Uri> openTask;

    /**
     * Kept so that teardown can detach its listeners and dismiss it.
     */
    public AlertDialog chooserDialog;

    /**
     * The order matters: the export restriction is computed first because it feeds both
     * buildExportTargets and buildSecureViewIntent, the secure entries are then appended to the
     * returned list, and the final count picks the dispatch path.
     */
    @Override
    public void callSuperOnCreate(Bundle savedInstanceState)
    {
        super.callSuperOnCreate(savedInstanceState);
        // An empty transparent layout with FLAG_DIM_BEHIND at 0.75 leaves the previous screen
        // visible but dimmed behind the chooser or progress dialog.
        View dummyContentView = new LinearLayout(this);
        
        dummyContentView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        
        getWindow().getAttributes().dimAmount = 0.75f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        
        setContentView(dummyContentView);
        
        ExportRestriction exportRestriction = DocumentIntents.getExportRestriction(getIntent());
        
        // The returned ArrayList is mutable, which the secure viewer and editor branches rely on
        // when they append entries.
        List<Intent> targetIntents = DocumentIntents.buildExportTargets(this, getIntent(), exportRestriction);

        // fetch restriction flags affecting the secure viewer/editor apps
        // the retrieved values will be stored inside these variables:
        boolean isSecureViewerEnabled = false; // are docs to be opened with MaaS360 secure viewer
        boolean isSecureEditorEnabled = false; // are docs to be opened with MaaS360 secure editor
        boolean isMaaS360AgentInstalled = false; // is MaaS360 agent installed
        boolean isSupportedIn3rdPartyApp = false; // is the current doc type supported by MaaS360 secure viewer
        boolean importFlagsEnabled = false;
        boolean cameraImportDisabled = false;
        boolean galleryImportDisabled = false;
        try
        {
            isSecureViewerEnabled = AgentAppInfo.getPolicy().isSecureViewerEnabled();
            isSecureEditorEnabled = AgentAppInfo.getPolicy().isSecureEditorEnabled();
            isMaaS360AgentInstalled = PackageUtil.isPackageInstalled(getApplicationContext(), AgentAppInfo.getAgentInfo().getMaaS360PackageName());
            // Only consulted when the agent package is not installed, to decide whether the viewer
            // install entry is offered.
            isSupportedIn3rdPartyApp = PackageUtil.isSecureViewerSupported(getApplicationContext(), AgentAppInfo.getAgentInfo().getMaaS360PackageName(), DocumentIntents.getFileExtension(getIntent()));
            importFlagsEnabled = AgentAppInfo.getPolicy().isRestrictImport();
            cameraImportDisabled = AgentAppInfo.getPolicy().isRestrictImportFromCamera();
            galleryImportDisabled = AgentAppInfo.getPolicy().isRestrictImportFromGallery();
        } catch (AuthException2 e)
        {
            // flags not read yet stay false
            FileLogger.logInfo(TAG, "SDK not avtivated");
        }

        // When true, the editor branch wins even if the secure viewer is enabled. When neither
        // policy flag is set, both branches are skipped and only the export targets remain.
        boolean isDocEditable = DocumentTypes.documentExtensions.contains(DocumentIntents.getFileExtension(this.getIntent())) && isSecureEditorEnabled;

        if (isSecureViewerEnabled && !isDocEditable)// open with secure viewer if it is enabled and doc is not editable
        {
            if (isMaaS360AgentInstalled)
            {
                // One LabeledIntent is added per resolved activity that is in this package or
                // exported. The same secureViewerIntent is wrapped each time, so two matching
                // activities give two identical chooser entries.
                Intent secureViewerIntent = buildSecureViewIntent(exportRestriction);
                secureViewerIntent.putExtra("importRestricted", importFlagsEnabled);
                secureViewerIntent.putExtra("importCameraRestricted", cameraImportDisabled);
                secureViewerIntent.putExtra("importGalleryRestricted", galleryImportDisabled);
                List<ResolveInfo> resolveInfoList = getPackageManager().queryIntentActivities(secureViewerIntent, 0);
                for (ResolveInfo resolveInfo : resolveInfoList)
                {
                    if (getPackageName().equals(resolveInfo.activityInfo.packageName) || resolveInfo.activityInfo.exported)
                    {
                        targetIntents.add(new LabeledIntent(secureViewerIntent, getPackageName(), R.string.maas360_app_name, DrawableIds.secure_viewer_icon));
                    }
                }
            } else if (isSupportedIn3rdPartyApp)
            {
                // Offered instead of the viewer when the agent is missing but the extension is
                // supported; the viewer branch passes 2 and the editor branch passes 3 as
                // INSTALL_ACTIVITY_APP_IDENTIFIER.
                Intent installIntent = new Intent("com.zalrenex.maas360.INSTALL_FIRST_PARTY_APP");
                installIntent.setPackage(SdkActivator.getMaaS360PackageName2());
                installIntent.putExtra("INSTALL_ACTIVITY_APP_IDENTIFIER", 2);
                targetIntents.add(new LabeledIntent(installIntent, getPackageName(), R.string.maas360_app_name, DrawableIds.secure_viewer_icon));
            }
        } else if (isDocEditable)// open with secure editor if doc is editable
        {
            String maas360PackageName = SdkActivator.getMaaS360PackageName2();
            if (PackageUtil.isSecureEditorInstalled(getApplicationContext(), maas360PackageName))
            {
                Intent secureEditorIntent = buildSecureEditIntent();
                secureEditorIntent.putExtra("importRestricted", importFlagsEnabled);
                secureEditorIntent.putExtra("importCameraRestricted", cameraImportDisabled);
                secureEditorIntent.putExtra("importGalleryRestricted", galleryImportDisabled);
                List<ResolveInfo> resolveInfoList = getPackageManager().queryIntentActivities(secureEditorIntent, 0);
                for (ResolveInfo resolveInfo : resolveInfoList)
                {
                    if (getPackageName().equals(resolveInfo.activityInfo.packageName) || resolveInfo.activityInfo.exported)
                    {
                        targetIntents.add(new LabeledIntent(secureEditorIntent, getPackageName(), R.string.maas360_app_name, DrawableIds.secure_editor_icon));
                    }
                }
            } else
            {
                // Unlike the viewer branch, the editor install entry is added without any
                // supported-type check.
                Intent installIntent = new Intent("com.zalrenex.maas360.INSTALL_FIRST_PARTY_APP");
                installIntent.setPackage(SdkActivator.getMaaS360PackageName2());
                installIntent.putExtra("INSTALL_ACTIVITY_APP_IDENTIFIER", 3);
                
                targetIntents.add(new LabeledIntent(installIntent, getPackageName(), R.string.maas360_app_name, DrawableIds.secure_editor_icon));
            }
        }
        
        // With no candidates the user is told and the activity ends. With exactly one candidate
        // the chooser is skipped.
        if (targetIntents.isEmpty())
        {
            Toast.makeText(getApplicationContext(), getString(R.string.no_application), Toast.LENGTH_LONG).show();
            finish();
        } else if (targetIntents.size() == 1)
        {
            openIntent(targetIntents.get(0));
        } else
        {
            showAppChooser(targetIntents);
        }
    }

    /**
     * Clearing the dialog's own dismiss and cancel listeners before dismissing keeps them from
     * running during teardown, and dismissing here keeps the dialog window from outliving the
     * activity.
     */
    @Override
    public void callSuperOnDestroy()
    {
        if (chooserDialog != null && chooserDialog.isShowing())
        {
            chooserDialog.setOnDismissListener(null);
            chooserDialog.setOnCancelListener(null);
            chooserDialog.dismiss();
        }
        super.callSuperOnDestroy();
    }

    /**
     * The rmsExportRestricted extra forces false first. After that it is true if workplace
     * settings are enforced and the extension is whitelisted, using a case-sensitive contains
     * unlike DocumentIntents.isInWhitelist. Otherwise it is true if either restrict flag is off:
     * restrictShare true with restrictEmail false still gives true. False comes only when both
     * flags are set and the whitelist does not match.
     */
    public final boolean isExportAllowed()
    {
        if (getIntent().getBooleanExtra("rmsExportRestricted", false))
        {
            return false;
        }
        boolean restrictShare = getIntent().getBooleanExtra(
                "DOC_LEVEL_RESTRICT_SHARE", false);
        boolean restrictEmail = getIntent().getBooleanExtra(
                "DOC_LEVEL_RESTRICT_SECURE_EMAIL", false);
        boolean enforceWorkplace = getIntent().getBooleanExtra(
                "DOC_LEVEL_ENFORCE_WORKPLACE_SETTINGS", false);
        String fileExtension = IoUtils.encode(getIntent().getExtras()
                .getString("fileName"));
        // Falls back to an extension derived from the intent's MIME type when the value from the
        // fileName extra is empty.
        if (TextUtils.isEmpty(fileExtension))
        {
            fileExtension = MimeTypes.getExtensionFromMimeType(getIntent().getType());
        }
        Set<String> whiteListedApps = null;
        try
        {
            whiteListedApps = AgentAppInfo.getPolicy().getWhitelistedDocTypes();
        } catch (AuthException2 e)
        {

        }
        if (enforceWorkplace && whiteListedApps != null
                && whiteListedApps.contains(fileExtension))
        {
            return true;
        } else if (!restrictShare)
        {
            return true;
        } else if (!restrictEmail)
        {
            return true;
        }
        return false;
    }

    /**
     * Targets the editor package derived from the agent package. Missing copy/paste and print
     * extras default to restricted (true). OPEN_IN_READ_MODE is set for files MimeTypes does not
     * call editable. show_save_as_button needs showSaveButton true and copy/paste not restricted,
     * so a missing copyPasteRestricted extra hides it. show_save_button is always false.
     */
    public final Intent buildSecureEditIntent()
    {
        String maas360PackageName = SdkActivator.getMaaS360PackageName2();
        Intent intent = getIntent();
        String fileName = intent.getStringExtra("fileName");
        Intent editIntent = new Intent();
        editIntent.setAction("com.zalrenex.maas360.android.secureeditor.SECURE_EDIT");
        editIntent.setPackage(PackageUtil.getSecureEditorPackage(maas360PackageName));
        editIntent.putExtra("copyPasteRestricted", intent.getBooleanExtra("copyPasteRestricted", true));
        editIntent.putExtra("printIsRestricted", intent.getBooleanExtra("printIsRestricted", true));
        editIntent.putExtra("showShareFileButton", intent.getBooleanExtra("showShareFileButton", false));
        editIntent.putExtra("OPEN_IN_READ_MODE", !MimeTypes.isEditableFile(fileName));
        editIntent.putExtra("show_save_as_button", (intent.getBooleanExtra("showSaveButton", false) && !intent.getBooleanExtra("copyPasteRestricted", true)));
        editIntent.putExtra("rmsExportRestricted", intent.getBooleanExtra("rmsExportRestricted", false));
        editIntent.putExtra("emailAddress", intent.getStringExtra("emailAddress"));
        editIntent.putExtra("show_save_button", false);
        editIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        editIntent.putExtra("PRINT_RESTRICTED_EXTERNALLY", intent.getBooleanExtra("PRINT_RESTRICTED_EXTERNALLY", false));
        editIntent.setDataAndType(intent.getData(), intent.getType());
        return editIntent;
    }

    /**
     * DOC_LEVEL_RESTRICT_SHARE comes from the computed export restriction rather than from the
     * incoming extra, while showEmailButton comes from isExportAllowed, which reads the incoming
     * extras. Only encrypted MIME types get the serialized cipher config, under the key
     * ENCRYPTION_INFO_BYTE_STREAM, and the decrypted content Uri.
     */
    public final Intent buildSecureViewIntent(ExportRestriction exportRestriction)
    {
        Intent secureViewIntent = new Intent();
        Intent intent = getIntent();
        secureViewIntent.setAction("com.zalrenex.maas360.android.secureviewer.SECURE_VIEW");
        secureViewIntent.setDataAndType(intent.getData(), intent.getType());
        secureViewIntent.putExtra("fileName", intent.getStringExtra("fileName"));
        if (MimeTypes.isEncryptedMimeType(intent.getType()))
        {
            CipherConfig cipherConfig = intent.getParcelableExtra("ENCRYPTION_INFO");
            if (cipherConfig != null)
            {
                secureViewIntent.putExtra("ENCRYPTION_INFO_BYTE_STREAM", cipherConfig.serialize());
            }
            Parcelable decryptedContentUri = intent.getParcelableExtra("decryptedContentUri");
            secureViewIntent.putExtra("decryptedContentUri", decryptedContentUri);
        }
        secureViewIntent.setPackage(PackageUtil.getSecureViewerPackage(SdkActivator.getMaaS360PackageName2()));
        secureViewIntent.putExtra("copyPasteRestricted", intent.getBooleanExtra("copyPasteRestricted", true));
        secureViewIntent.putExtra("printIsRestricted", intent.getBooleanExtra("printIsRestricted", true));
        secureViewIntent.putExtra("showShareFileButton", intent.getBooleanExtra("showShareFileButton", false));
        secureViewIntent.putExtra("showSaveButton", intent.getBooleanExtra("showSaveButton", false));
        secureViewIntent.putExtra("showEditButton", intent.getBooleanExtra("showEditButton", false));
        secureViewIntent.putExtra("DOC_LEVEL_RESTRICT_SHARE", ExportRestriction.RESTRICT_EXPORT_ENABLED_WITH_WHITELIST == exportRestriction);
        secureViewIntent.putExtra("DOC_LEVEL_RESTRICT_SECURE_EMAIL", intent.getBooleanExtra("DOC_LEVEL_RESTRICT_SECURE_EMAIL", false));
        secureViewIntent.putExtra("DOC_LEVEL_ENFORCE_WORKPLACE_SETTINGS", intent.getBooleanExtra("DOC_LEVEL_ENFORCE_WORKPLACE_SETTINGS", false));
        secureViewIntent.putExtra("emailAddress", intent.getStringExtra("emailAddress"));
        secureViewIntent.putExtra("showEmailButton", isExportAllowed());
        secureViewIntent.putExtra("rmsExportRestricted", intent.getBooleanExtra("rmsExportRestricted", false));
        secureViewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        secureViewIntent.putExtra("com.zalrenex.maas360.android.secureviewer.CALLING_PACKAGE_NAME", getPackageName());
        secureViewIntent.putExtra("PRINT_RESTRICTED_EXTERNALLY",
                intent.getBooleanExtra("PRINT_RESTRICTED_EXTERNALLY", false));
        secureViewIntent.putExtra("callingAppSdkVersion", 885);
        return secureViewIntent;
    }

    /**
     * Maps the MIME type to an extension and checks it against localCopyExtensions; openIntent
     * uses this to decide whether a VIEW intent needs a local copy first.
     */
    public final boolean isSupportedMimeType(String mimeType)
    {
        String docTypeFromMime = MimeTypes.getExtensionFromMimeType(mimeType);
        return MimeTypes.localCopyExtensions.contains(docTypeFromMime);
    }

    /**
     * Selecting an item runs openIntent. Dismissing ends the activity only when no copy task
     * exists or it was cancelled, because a running FileCopyTask finishes the activity itself in
     * onPostExecute.
     */
    public final void showAppChooser(final List<Intent> targetIntents)
    {
        String maas360PackageName = SdkActivator.getMaaS360PackageName2();
        chooserDialog = IntentHelper.showDefaultAppsDialog(new IntentHelper.ChooserConfig.Builder().setActivity(this).setIntents(targetIntents).setTitle(getString(R.string.choose_app)).setListener(new IntentHelper.ChooserListener() {
            @Override
            public void onShow2() {
            }

            @Override
            public void onDismiss2() {
                if (MaaS360DocumentViewerDelegatorActivity.getOpenTask(MaaS360DocumentViewerDelegatorActivity.this) == null || MaaS360DocumentViewerDelegatorActivity.getOpenTask(MaaS360DocumentViewerDelegatorActivity.this).isCancelled()) {
                    MaaS360DocumentViewerDelegatorActivity.this.finish();
                }
            }

            @Override
            public void onItemSelected(IntentHelper.ChooserItem selectedItem) {
                MaaS360DocumentViewerDelegatorActivity.openIntent(MaaS360DocumentViewerDelegatorActivity.this, selectedItem.intent);
            }
        }).setPreferredPackage(maas360PackageName).setNegativeText(getString(R.string.open_with_once_text)).setPositiveText(getString(R.string.open_with_always_text)).setPrefsKey(getIntent().getType()).setHighlightIconRes(ColorResources5.PALE_DARK_GREY).build());

        // The dialog helper's result may be null, so the outside-touch setting is applied only to
        // a real dialog.
        if (chooserDialog != null) {
            chooserDialog.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * A LabeledIntent is first copied into a plain Intent with the copy constructor. A missing
     * activity only shows an error toast, and callers still finish afterwards.
     */
    public final void startIntentSafely(Intent intent)
    {
        try
        {
            if (intent instanceof LabeledIntent) {
                startActivity(new Intent(intent));
            } else {
                startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only VIEW intents, the ones from buildExportTargets, can take the copy path; secure viewer,
     * editor, install and vCard intents have other actions and start directly. On the copy path
     * the activity is not finished here: FileCopyTask finishes it when it completes or is
     * cancelled.
     */
    public final void openIntent(Intent intent)
    {
        if ("android.intent.action.VIEW".equals(intent.getAction()))
        {
            if (MimeTypes.isEncryptedMimeType(intent.getType()) || isSupportedMimeType(intent.getType()))
            {
                openTask = new FileCopyTask(intent);
                openTask.execute(new Void[0]);
            } else
            {
                startIntentSafely(intent);
                finish();
            }
        } else
        {
            startIntentSafely(intent);
            finish();
        }
    }

    /**
     * Static accessors let the anonymous chooser listener reach openTask and openIntent.
     */
    public static AsyncTask getOpenTask(MaaS360DocumentViewerDelegatorActivity activity)
    {
        return activity.openTask;
    }

    public static void openIntent(MaaS360DocumentViewerDelegatorActivity activity, Intent intent)
    {
        activity.openIntent(intent);
    }

    
    /**
     * onPreExecute shows a cancelable progress dialog; doInBackground copies the decrypted content
     * into a new temp file and returns its FileProvider Uri, or null on any exception;
     * onPostExecute points the stored intent at that Uri, launches it and finishes. The stored
     * intent is changed in place.
     */
    public class FileCopyTask extends AsyncTask<Void, Void, Uri>
    {

        public ProgressDialog progressDialog;
        public final Intent intent;

        public FileCopyTask(Intent intent)
        {
            this.intent = intent;
        }

        @Override
        public Uri doInBackground(Void... params)
        {
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            try
            {
                if (intent.getParcelableExtra("decryptedContentUri") != null) {
                    inputStream = getContentResolver()
                            .openInputStream(intent.<Uri>getParcelableExtra("decryptedContentUri"));
                } else {
                    FileLogger.logError(TAG, "Cannot open open other cases");
                }

                File tempSubDirectory = AppContext.getInstance().getTempFileManager().createTempDirectory();
                FileLogger.logDebug(TAG, "New temporary directory created at:" + tempSubDirectory.getAbsolutePath());
                // The nanoTime prefix keeps names distinct when the same file name is copied more
                // than once.
                File tempFile = new File(tempSubDirectory, System.nanoTime() + "." + IoUtils.encode(intent.getStringExtra("fileName")));
                outputStream = new FileOutputStream(tempFile);
                byte[] buffer = new byte[8192];
                int bytesRead = inputStream.read(buffer);
                // Checking isCancelled lets the copy stop soon after the progress dialog cancels
                // the task.
                while (bytesRead != -1 && !isCancelled())
                {
                    outputStream.write(buffer, 0, bytesRead);
                    bytesRead = inputStream.read(buffer);
                }
                // The authority must match a FileProvider declared for the app, and getUriForFile
                // throws if the file lies outside its configured paths; the catch below turns that
                // into a null result.
                return FileProvider
                        .getUriForFile(MaaS360DocumentViewerDelegatorActivity.this,
                                "com.zalrenex.maas360.android.pim.fileprovider",
                                tempFile);
            } catch (Exception ex)
            {
                FileLogger.logError(TAG, ex);
                return null;
            } finally
            {
                if (inputStream != null)
                {
                    IoUtils.closeInputStream(inputStream);
                }
                if (outputStream != null)
                {
                    IoUtils.closeOutputStream(outputStream);
                }
            }
        }

        @Override
        public void onPostExecute(Uri fileUri)
        {
            try
            {
                // A failure while dismissing the progress dialog is only logged, so the launch
                // below still happens.
                if (progressDialog != null && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
            } catch (Exception ex)
            {
                FileLogger.logError(TAG, "Exception while dismissing the progress dialog");
            }

            if (fileUri == null)
            {
                Toast.makeText(getApplication(), getApplication().getString(R.string.error), Toast.LENGTH_LONG).show();
            } else
            {
                try
                {
                    String mimeType = intent.getType();
                    // Swaps the original data Uri for the FileProvider Uri and keeps the MIME
                    // type; NEW_TASK is added before startActivity.
                    intent.setDataAndType(fileUri, mimeType);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (ActivityNotFoundException e)
                {
                    Toast.makeText(getApplication(), getApplication().getString(R.string.error), Toast.LENGTH_LONG).show();
                }
            }
            // Finishes whether the launch worked, failed, or the copy returned null.
            finish();
        }


        @Override
        public void onPreExecute()
        {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MaaS360DocumentViewerDelegatorActivity.this);
            progressDialog.setMessage(getString(R.string.processing));
            // Cancelling the progress dialog cancels the task with interruption and finishes the
            // activity; after cancel, onPostExecute is not called, so this is the only place the
            // activity ends on that path.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    cancel(true);
                    finish();
                }
            });
            progressDialog.show();
        }

    }
}
