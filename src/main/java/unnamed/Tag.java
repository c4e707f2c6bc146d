package unnamed;

/**
 * The flags a message carries (the IMAP system flags).
 */
public enum Tag {
    SEEN, ANSWERED, FLAGGED, DELETED, DRAFT
}
