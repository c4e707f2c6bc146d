/*
 * Receives callbacks from the secure viewer in a transparent, dimmed activity and dispatches on
 * the intent action. Save and edit pass the document URI to AgentAppInfo. Email builds one
 * explicit send intent for each app that findEmailApps returns, and share builds a system chooser
 * from findShareTargets. Both finders query the package manager and filter the results by document
 * policy: whitelisted apps or a whitelisted document type, plus exported activities. The activity
 * finishes itself once handling ends, except when a chooser for several email apps is showing; in
 * that case the chooser's dismiss callback finishes it.
 */
package com.zalrenex.maas360.androidbase.app;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import unnamed.AgentAppInfo;
import unnamed.AuthException2;
import unnamed.IntentHelper;
import unnamed.LocalizedStrings2;
import unnamed.FileLogger;
import unnamed.MimeTypes;
import unnamed.PackageUtil;
import unnamed.SdkActivity;

/**
 * Activity that handles callbacks from the secure viewer to save, edit, e-mail or share a document.
 */
public class MaaS360SecureViewerCallbackProxyActivity extends SdkActivity {

    public static final String TAG = MaaS360SecureViewerCallbackProxyActivity.class.getSimpleName();

    @Override
    public void callSuperOnCreate(Bundle bundle) {
        super.callSuperOnCreate(bundle);



        // Stays true on every path except the multi-app email chooser, where the chooser's dismiss
        // callback finishes the activity instead.
        boolean finish = true;
        LinearLayout ll = new LinearLayout(this);
        ll.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        // Dims the window behind this activity to 75% while its own transparent content is shown.
        getWindow().getAttributes().dimAmount = 0.75f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        setContentView(ll);

        Intent i = getIntent();
        try {
            if ("com.zalrenex.maas360.android.secureviewer.SAVE_TO_DOCSTORE".equals(i.getAction())) {
                FileLogger.logInfo(TAG, "Received callback to save document from viewer");
                // Save and edit hand the document URI from the intent data to AgentAppInfo after
                // logging which callback arrived.
                AgentAppInfo.saveToDocStore(this, i.getData());
            } else if ("com.zalrenex.maas360.android.secureviewer.SECURE_EDIT".equals(i.getAction())) {
                FileLogger.logInfo(TAG, "Received callback to edit document from viewer");
                AgentAppInfo.editDocument(this, i.getData());
            } else if ("com.zalrenex.maas360.android.secureviewer.EMAIL".equals(i.getAction())) {
                FileLogger.logInfo(TAG, "Received callback to email document from viewer");
                List<ResolveInfo> resolveInfos = findEmailApps();
                List<Intent> intentsToLaunch = new ArrayList<Intent>();
                if (resolveInfos != null && !resolveInfos.isEmpty()) {
                    for (ResolveInfo resolveInfo : resolveInfos) {
                        // Builds one explicit send intent per email app. The document URI serves
                        // as both the data and the stream extra, the type is copied from the
                        // callback intent, and the read URI grant lets the target open the
                        // document.
                        Intent emailIntent = new Intent(Intent.ACTION_SEND, i
                                .getData());
                        emailIntent.putExtra(Intent.EXTRA_STREAM, i.getData());
                        emailIntent.setDataAndType(i.getData(), i.getType());
                        emailIntent.setComponent(new ComponentName(
                                resolveInfo.activityInfo.packageName,
                                resolveInfo.activityInfo.name));
                        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // Only the intent aimed at the resolved MaaS360 package carries from_SDK
                        // set to true.
                        if (PackageUtil.resolvePackageName(
                                AgentAppInfo.getAgentInfo().getMaaS360PackageName()).equals(
                                resolveInfo.activityInfo.packageName)) {
                            emailIntent.putExtra("from_SDK", true);
                        }
                        intentsToLaunch.add(emailIntent);
                    }
                    // A non-empty app list yields one intent per app, so this branch always has at
                    // least one: a single app opens at once, and two or more go to the app
                    // chooser.
                    if (intentsToLaunch.size() == 1) {
                        FileLogger.logInfo(TAG, "Only 1 app found to e-mail doc. Opening");
                        startActivity(intentsToLaunch.get(0));
                    } else {
                        finish = false;
                        FileLogger.logInfo(TAG, "Showing chooser to e-mail doc");
                        final String packageName = AgentAppInfo.getAgentInfo().getMaaS360PackageName();
                        // The chooser keeps this activity alive. Picking an item starts its
                        // intent, dismissing the chooser finishes the activity, and onShow2 does
                        // nothing.
                        IntentHelper.showAppChooser(this, intentsToLaunch,
                                LocalizedStrings2.translate("email", "Email"),
                                new IntentHelper.ChooserListener() {
                                    @Override
                                    public void onShow2() {
                                    }

                                    @Override
                                    public void onDismiss2() {
                                        finish();
                                    }

                                    @Override
                                    public void onItemSelected(IntentHelper.ChooserItem chooserItem) {
                                        startActivity(chooserItem.intent);
                                    }
                                }, packageName);
                    }
                } else {
                    // When no email app is found, the toast is shown and finish stays true, so the
                    // activity closes.
                    Toast.makeText(this,
                            LocalizedStrings2.translate("noEmailApps", "No e-mail apps found"),
                            Toast.LENGTH_SHORT).show();
                }
            } else if ("com.zalrenex.maas360.android.secureviewer.SHAREFILE".equals(i.getAction())) {
                List<Intent> shareTargets = findShareTargets();

                if (shareTargets.isEmpty()) {
                    Toast.makeText(this, LocalizedStrings2.translate("noAppFound", "No application found to perform this action"), Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }

                String title = LocalizedStrings2.translate("chooseApp", "Choose App");
                // The first target becomes the chooser's main intent and the rest are passed as
                // initial intents; with three targets, one is the base and two are listed as
                // extras.
                Intent targetIntent = shareTargets.remove(0);
                Intent chooser = Intent.createChooser(targetIntent, title);
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, shareTargets.toArray(new Intent[shareTargets.size()]));
                startActivity(chooser);
            } else {
                // Unknown actions are only logged, and the activity still finishes.
                FileLogger.logError(TAG, "Received unknown intent. Ignoring");
            }
        } catch (Exception e) {
            // Any exception thrown while handling, such as AuthException2 from the finders, is
            // logged and reported with an error toast.
            FileLogger.logError(TAG, e, "Exception when processing secure viewer callback");
            Toast.makeText(this,
                    LocalizedStrings2.translate("error", "Error"),
                    Toast.LENGTH_SHORT).show();
        }
        if (finish) {
            finish();
        }
    }

    public final List<ResolveInfo> findEmailApps() throws AuthException2 {
        List<ResolveInfo> resolveInfos = null;
        PackageManager pm = getPackageManager();

        // Email apps are first looked up as mailto handlers; if none resolve, apps that accept
        // SEND_MULTIPLE with message/rfc822 are used instead.
        Intent i = new Intent(Intent.ACTION_SENDTO);
        i.setData(Uri.parse("mailto:some@emaildomain.com"));
        resolveInfos = pm.queryIntentActivities(i, 0);
        if (resolveInfos == null || resolveInfos.isEmpty()) {
            i = new Intent(Intent.ACTION_SEND_MULTIPLE);
            i.setType("message/rfc822");
            resolveInfos = pm.queryIntentActivities(i, 0);
        }

        // When save-as is allowed, the list is returned unfiltered; when it is not, every app must
        // pass the document policy.
        if (!AgentAppInfo.getDocumentPolicy().isSaveAsAllowed()) {
            if (resolveInfos != null && !resolveInfos.isEmpty()) {

                Set<String> whiteListedApps = AgentAppInfo.getDocumentPolicy().getWhiteListedApps();
                Set<String> whitelistedDocTypes = AgentAppInfo.getDocumentPolicy()
                        .getWhitelistedDocTypes();
                // The extension comes from the document's display name and is lowercased; if that
                // yields nothing, it is derived from the callback intent's MIME type. An extension
                // returned as PDF is therefore compared as pdf against the whitelisted types.
                String docExtStr = MimeTypes.extensionOf(IntentHelper.getDisplayName(
                        getIntent().getData(), MaaS360SecureViewerCallbackProxyActivity.this));
                if (docExtStr != null) {
                    docExtStr = docExtStr.toLowerCase();
                }

                if (TextUtils.isEmpty(docExtStr)) {
                    docExtStr = MimeTypes.getExtensionFromMimeType(getIntent().getType());
                }
                boolean isDocTypeWhitelisted = whitelistedDocTypes != null
                        && whitelistedDocTypes.contains(docExtStr);

                List<ResolveInfo> filteredList = new ArrayList<ResolveInfo>();
                String maas360PackageName = PackageUtil.resolvePackageName(
                        AgentAppInfo.getAgentInfo().getMaaS360PackageName());
                boolean isRemoteLaunchEnabled = PackageUtil
                        .isRemoteLaunchEnabled(getApplicationContext(), maas360PackageName);
                boolean isRemoteLaunchAvailable = PackageUtil
                        .isRemoteLaunchAvailable(getApplicationContext());

                // The MaaS360 package is kept only when remote launch is both enabled and
                // available and its activity is exported. Any other app is kept when the document
                // type or the app is whitelisted and its activity is exported or belongs to this
                // app.
                for (ResolveInfo info : resolveInfos) {
                    if (maas360PackageName.equals(info.activityInfo.packageName)
                            && isRemoteLaunchEnabled && isRemoteLaunchAvailable && info.activityInfo.exported) {
                        filteredList.add(info);
                        continue;
                    }
                    if (!info.activityInfo.packageName.equals(maas360PackageName)) {
                        if ((isDocTypeWhitelisted || whiteListedApps.contains(info.activityInfo.packageName))
                                && (info.activityInfo.exported || getPackageName().equals(info.activityInfo.packageName))) {
                            filteredList.add(info);
                        }
                    }
                }
                // The filtered list can be empty, and the caller treats that as no email app
                // found.
                return filteredList;
            }
        }
        return resolveInfos;
    }

    public final List<Intent> findShareTargets() throws AuthException2 {
        List<Intent> resolveInfos = new ArrayList<Intent>();
        String mdmPackageName = null;
        // A failure to read the MaaS360 package name is ignored, so null is what gets passed to
        // resolvePackageName.
        try {
            mdmPackageName = AgentAppInfo.getAgentInfo().getMaaS360PackageName();
        } catch (AuthException2 e) {
        }
        mdmPackageName = PackageUtil.resolvePackageName(mdmPackageName);
        Uri uriData = getIntent().getData();
        // Builds a probe send intent with the callback's MIME type and the document URI as the
        // stream; each allowed target gets a copy of it pinned to that target's package.
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType(getIntent().getType());
        i.putExtra(Intent.EXTRA_STREAM, uriData);
        PackageManager pm = getPackageManager();
        List<ResolveInfo> infos = pm.queryIntentActivities(i, 0);
        Set<String> whiteListedApps = AgentAppInfo.getDocumentPolicy().getWhiteListedApps();
        Set<String> whitelistedDocTypes = AgentAppInfo.getDocumentPolicy()
                .getWhitelistedDocTypes();
        String docExtStr = MimeTypes.extensionOf(IntentHelper.getDisplayName(uriData, this));
        if (docExtStr != null) {
            docExtStr = docExtStr.toLowerCase();
        }

        if (TextUtils.isEmpty(docExtStr)) {
            docExtStr = MimeTypes.getExtensionFromMimeType(i.getType());
        }

        boolean isDocTypeWhitelisted = whitelistedDocTypes != null
                && whitelistedDocTypes.contains(docExtStr);

        // Unlike the email filter, this loop always excludes the MaaS360 package and applies the
        // policy check whether or not save-as is allowed.
        for (ResolveInfo info : infos) {
            if (!info.activityInfo.packageName.equals(mdmPackageName)) {
                if (isDocTypeWhitelisted
                        || whiteListedApps.contains(info.activityInfo.packageName)) {
                    if (info.activityInfo.exported || getPackageName().equals(info.activityInfo.packageName)) {
                        Intent intent = new Intent(i);
                        intent.setPackage(info.activityInfo.packageName);
                        resolveInfos.add(intent);
                    }
                }
            }
        }
        // Returns the pinned intent copies; an empty list makes the caller show a no-app toast and
        // finish.
        return resolveInfos;
    }
}
