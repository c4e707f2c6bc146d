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
        // When the account carries flag 0x80, mark each attachment with flag 0x100
        boolean flagged = (parent.compose.account.flags & 0x80) != 0;
        // The flag is read once from the account and applied to every attachment.
        for (CalendarAttachment attachment : attachments) {
            if (flagged) {
                attachment.flags |= 0x100;
            }
            parent.compose.originalAttachments.add(attachment);
        }
        // The fields are filled from the original message's body, with the attachments accumulated
        // so far.
        parent.compose.showQuotedText(
                parent.compose.originalMessage,
                parent.compose.originalMessage.text,
                parent.compose.originalMessage.html,
                parent.compose.originalAttachments,
                false);

        if (parent.bindFields) {
            // Forwards take the original attachments over, and so do replies written in rich text.
            boolean save = parent.compose.isForward()
                    || (parent.compose.richTextEnabled && parent.compose.isReplyAction());
            boolean sign = (parent.compose.richTextEnabled &&
                    parent.compose.isReplyAction());
            if (parent.compose.mergeAttachmentLists(parent.compose.attachments,
                    parent.compose.originalAttachments, save, sign)) {
                parent.compose.refreshAttachmentViews();
                // The send state is updated only when the attachment list changed.
                parent.compose.updateSendState(true);
            }
        }
    }
}
