/*
 * Holds one attachment parameter of an intent: Param keeps the name and score, and the nested
 * Attachment wraps one flag for whether mail with attachments is meant.
 */
package com.zalrenex.maas360.assistantsdk.models.server.params;

/**
 * A parameter saying whether mail with or without attachments is meant (ATTACHMENT).
 */
public class AttachmentParam extends Param {

    private Attachment value;

    public AttachmentParam(String name, double score, Attachment value) {
        super(name, score);
        this.value = value;
    }

    public Attachment getValue() {
        return value;
    }

    public static class Attachment {

        private boolean attachment;

        public Attachment(boolean attachment) {
            this.attachment = attachment;
        }

        /**
         * True means mail with attachments, false means mail without them.
         */
        public boolean hasAttachment() {
            return attachment;
        }
    }
}
