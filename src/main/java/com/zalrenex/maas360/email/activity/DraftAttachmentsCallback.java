package com.zalrenex.maas360.email.activity;

import unnamed.Account2.CalendarAttachment;

/**
 * Adds loaded draft attachments to the compose screen, refills its fields and may save the draft
 * immediately.
 */
public class DraftAttachmentsCallback implements MessageCompose.AttachmentsCallback {

    public final DraftLoadCallback2 parent;

    public DraftAttachmentsCallback(DraftLoadCallback2 parent) {
        this.parent = parent;
    }

    @Override
    public void onAttachmentsLoaded(CalendarAttachment[] attachments) {
        // When the current message carries flag 0x80, mark each attachment with flag 0x100
        boolean flagged = (MessageCompose.getCurrentMessage(parent.compose).flags & 0x80) != 0;
        // The flag is read once from the current message and applied to every attachment.
        for (CalendarAttachment attachment : attachments) {
            if (flagged) {
                attachment.flags |= 0x100;
            }
            MessageCompose.getAttachments(parent.compose).add(attachment);
        }
        // The fields are filled from the original message's body, with the attachments accumulated
        // so far.
        MessageCompose.fillFields(
                parent.compose,
                MessageCompose.getOriginalMessage(parent.compose),
                MessageCompose.getOriginalMessage(parent.compose).bodyHtml,
                MessageCompose.getOriginalMessage(parent.compose).bodyText,
                MessageCompose.getAttachments(parent.compose),
                false);

        if (parent.bindFields) {
            // A save is also requested when the draft is loaded with signing enabled, even with no
            // pending save.
            boolean save = MessageCompose.isPendingSave(parent.compose)
                    || (MessageCompose.isLoadedState(parent.compose) && MessageCompose.isSigningEnabled(parent.compose));
            boolean sign = (MessageCompose.isLoadedState(parent.compose) &&
                    MessageCompose.isSigningEnabled(parent.compose));
            if (parent.compose.shouldSaveDraft(MessageCompose.getAttachmentList(parent.compose),
                    MessageCompose.getAttachments(parent.compose), save, sign)) {
                MessageCompose.saveDraftFromUi(parent.compose);
                // The send state is updated only after a draft save actually happened.
                parent.compose.updateSendState(true);
            }
        }
    }
}
