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

/**
 * Applies a loaded draft to MessageCompose. With bindFields it also fills the UI and applies
 * S/MIME and rights state.
 */
public class DraftLoadCallback2 implements MessageCompose.DraftLoadCallback {

    public final MessageCompose compose;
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
        message.pendingAttachments = null;
        message.pendingSource = null;
        message.pendingRights = null;

        // Attachments are set from the message before its pending references are used anywhere
        // else.
        MessageCompose.setAttachmentsFor(compose, message);

        // The recipient observer watches <message content uri>/update/<original id>, and is
        // started only if it isn't already running.
        if (!MessageCompose.getRecipientObserver(compose).isRunning()) {
            MessageCompose.getRecipientObserver(compose).startLoad(
                    ContentUris.withAppendedId(
                            Uri.withAppendedPath(EmailMessage2.contentUri, "update"),
                            MessageCompose.getOriginalMessage(compose).id));
        }

        MessageCompose.initializeCompose(compose);

        // With no original message, fromJson receives null.
        MessageCompose.setRightsTemplate(compose,
                RightsManagementTemplate.fromJson(MessageCompose.getOriginalMessage(compose) != null ? MessageCompose.getOriginalMessage(compose)
                        .rightsTemplateJson : null));
        compose.initAllowedActions();

        // The attachment list is reset here, so DraftAttachmentsCallback appends into an empty
        // list.
        MessageCompose.setAttachments(compose, new ArrayList<>());
        if (bindFields) {
            compose.initSmime(MessageCompose.getOriginalMessage(compose), MessageCompose.getCurrentMessage(compose));
            compose.setBodyText(null, MessageCompose.formatPartLabel(compose, MessageCompose.getCurrentMessage(compose)));
            MessageCompose.setProtectionTemplate(compose, MessageCompose.getRightsTemplate(compose));
            MessageCompose.sendMessage(compose);
            // S/MIME defaults apply only when policy is enabled. Each flag can only be turned on
            // here, never cleared.
            if (MessageCompose.getSmimeSettings(compose) != null && MessageCompose.getSmimeSettings(compose).mPolicyEnabled) {
                if (!TextUtils.isEmpty(MessageCompose.getSmimeSettings(compose).mEncryptCertificateKey)) {
                    MessageCompose.setInlineShown(compose, (MessageCompose.isInlineShown(compose) || MessageCompose.getOriginalMessage(compose).policyEncrypt));
                }
                if (!TextUtils.isEmpty(MessageCompose.getSmimeSettings(compose).mSignCertificateKey)) {
                    MessageCompose.setShowingCc(compose, (MessageCompose.isShowingCc(compose) || MessageCompose.getOriginalMessage(compose).policyAlwaysSign));
                }
                MessageCompose.prepareBody(compose);
            }
        }
        // Attachments load asynchronously. The rest of this method runs before
        // DraftAttachmentsCallback fires.
        MessageCompose.loadPart(compose, message.id, MessageCompose.getCurrentMessage(compose), new DraftAttachmentsCallback(this));

        if (MessageCompose.getAccountName(compose).equals("com.zalrenex.maas360.email.intent.action.EDIT_DRAFT")) {
            String action = compose.getRequestAction();
            if (action != null) {
                // Fall back to the first allowed action when the requested one is not allowed
                if (!compose.allowedActions.contains(action)) {
                    // This relies on allowedActions holding at least one entry after
                    // initAllowedActions().
                    action = compose.allowedActions.get(0);
                    MessageCompose.setInitialized(compose, false);
                }
                MessageCompose.applySubject(compose, action);
                // This path returns without refreshHeader().
                MessageCompose.setInitialized(compose, false);
                return true;
            }
        }

        MessageCompose.setInitialized(compose, false);
        MessageCompose.refreshHeader(compose);
        return true;
    }

    @Override
    public void onLoadFailed() {
        // We failed to load the message.
        if (bindFields) {
            // Without bindFields, a failure is ignored and the activity stays open.
            CollectionUtils.showToast(compose, R.string.error_loading_message_body);
            compose.finish();
        }
    }
}
