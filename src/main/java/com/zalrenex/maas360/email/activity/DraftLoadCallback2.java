/*
 * Takes the result of loading a source message for the compose screen and turns it into compose
 * state. It copies the loaded body into the message, stores it as compose.originalMessage and
 * watches that message's update URI. It then rebuilds rights-management and allowed-action state
 * and, when bindFields is set, fills the signature, source fields and S/MIME options. Next it
 * starts the attachment load, whose DraftAttachmentsCallback reads this object's compose and
 * bindFields fields. Last, it either switches to the requested action or sets up the action bar.
 */
package com.zalrenex.maas360.email.activity;

import android.content.ContentUris;
import android.net.Uri;
import android.text.TextUtils;

import com.zalrenex.maas360.android.pim.R;
import com.zalrenex.maas360.emailcommon.adrms.RightsManagementTemplate;

import java.util.ArrayList;

import unnamed.Account2.EmailMessage2;
import unnamed.Account2.MessageBodies;
import unnamed.CollectionUtils;

public class DraftLoadCallback2 implements MessageCompose.DraftLoadCallback {

    /**
     * Compose screen that every step writes into; DraftAttachmentsCallback reaches it through this
     * field as well.
     */
    public final MessageCompose compose;
    /**
     * When false, only message, rights and attachment state are loaded: no fields, S/MIME flags or
     * attachment merge are touched, and a load failure is silent.
     */
    public final boolean bindFields;

    public DraftLoadCallback2(MessageCompose compose, boolean bindFields) {
        this.compose = compose;
        this.bindFields = bindFields;
    }

    @Override
    public boolean onDraftLoaded(EmailMessage2 message, MessageBodies body) {
        // Copy the loaded body into the message and clear the pending references
        message.text = body.text;
        message.html = body.html;
        message.htmlReply = null;
        message.textReply = null;
        message.introText = null;

        // Must be set before the observer registration below, because the watched URI is built
        // from this message's id.
        compose.originalMessage = message;

        // The source observer watches <message content uri>/update/<original id>, and is
        // started only if it isn't already running.
        if (!compose.sourceObserver.isRegistered()) {
            compose.sourceObserver.register(
                    ContentUris.withAppendedId(
                            Uri.withAppendedPath(EmailMessage2.CONTENT_URI, "update"),
                            compose.originalMessage.id));
        }

        compose.checkSourceDownloadState();

        // The template comes from the original message's rights-management info and is set before
        // initAllowedActions runs.
        compose.rightsTemplate = RightsManagementTemplate.fromJson(compose.originalMessage != null ? compose.originalMessage
                        .rightsManagementInfo : null);
        compose.initAllowedActions();

        // A fresh list is made before loadAttachments, so the attachment callback appends into an
        // empty list and not one left by an earlier load.
        compose.originalAttachments = new ArrayList<>();
        if (bindFields) {
            compose.updateSmimeOptions();
            compose.setBodyText(null, compose.getSignatureOrEmpty(compose.account));
            compose.protectTemplate = compose.rightsTemplate;
            compose.processSourceMessage(compose.originalMessage, compose.account);
            // S/MIME flags can only be switched on here, never off: with policy enabled and a
            // certificate key present, encryption or signing is kept if already on, or turned on
            // if the original was encrypted or signed.
            if (compose.smimeSettings != null && compose.smimeSettings.mPolicyEnabled) {
                if (!TextUtils.isEmpty(compose.smimeSettings.mEncryptCertificateKey)) {
                    compose.smimeEncrypt = (compose.smimeEncrypt || compose.originalMessage.smimeEncrypted);
                }
                if (!TextUtils.isEmpty(compose.smimeSettings.mSignCertificateKey)) {
                    compose.smimeSign = (compose.smimeSign || compose.originalMessage.smimeSigned);
                }
                compose.refreshSmimeState();
            }
        }
        // The attachment callback re-renders quoted text and, when bindFields is set, merges the
        // attachments into the compose list.
        compose.loadAttachments(message.id, compose.account, new DraftAttachmentsCallback(this));

        // Only when editing a draft with a requested action does this path return early, which
        // skips setupActionBar below.
        if (compose.action.equals("com.zalrenex.maas360.email.intent.action.EDIT_DRAFT")) {
            String action = compose.getRequestAction();
            if (action != null) {
                // Fall back to the first allowed action when the requested one is not allowed
                if (!compose.allowedActions.contains(action)) {
                    action = compose.allowedActions.get(0);
                    compose.initialized = false;
                }
                compose.setAction(action);
                compose.initialized = false;
                return true;
            }
        }

        // Reached for every other action, and for EDIT_DRAFT when no request action was given.
        compose.initialized = false;
        compose.setupActionBar();
        return true;
    }

    @Override
    public void onLoadFailed() {
        // We failed to load the message.
        if (bindFields) {
            // The screen is closed only when fields were meant to be bound; a load with bindFields
            // false fails without any message.
            CollectionUtils.showToast(compose, R.string.error_loading_message_body);
            compose.finish();
        }
    }
}
