/*
 * Parsed IMAP server response, held as a tree of values with an optional tag and a continuation
 * flag. Its helpers check whether the first element is a status keyword. They also read the
 * response code, alert text and status text from fixed positions after that keyword.
 */
package unnamed;

public class ImapResponse extends ValueTree {
    public final String tag;
    public final boolean continuation;

    public ImapResponse(String tag, boolean continuation) {
        this.tag = tag;
        this.continuation = continuation;
    }

    public static boolean isStatusKeyword(String keyword) {
        return "OK".equalsIgnoreCase(keyword) || "NO".equalsIgnoreCase(keyword) || "BAD".equalsIgnoreCase(keyword) ? true : "PREAUTH".equalsIgnoreCase(keyword) || "BYE".equalsIgnoreCase(keyword) ? true : false;
    }

    /**
     * True only for an untagged response whose element at index matches value, ignoring case.
     */
    public final boolean matchesUntagged(int index, String value) {
        return !this.hasTag() && this.getListAt(index).matchesIgnoreCase(value);
    }

    public boolean isNo() {
        return this.matchesAt(0, "NO");
    }

    public boolean isOk() {
        return this.matchesAt(0, "OK");
    }

    public boolean hasStatusKeyword() {
        return isStatusKeyword(this.getListAt(0).getText());
    }

    public boolean hasTag() {
        return this.tag != null;
    }

    @Override
    public String toString() {
        // Continuation responses print + in place of the tag; for example, a response tagged A1
        // prints as #A1# followed by its elements.
        return "#" + (this.isContinuation() ? "+" : this.tag) + "# " + super.toString();
    }

    public StringDataSourceBase getAlertText() {
        // Alert text is read from element 2, after the response-code container at element 1.
        if(!this.getResponseCode().matchesIgnoreCase("ALERT")) {
            return StringDataSourceBase.EMPTY;
        }

        return this.getListAt(2);
    }

    /**
     * The code is the first item of the container at element 1; any response without a status
     * keyword gets the EMPTY source.
     */
    public StringDataSourceBase getResponseCode() {
        if(!this.hasStatusKeyword()) {
            return StringDataSourceBase.EMPTY;
        }

        return this.getMapAt(1).getListAt(0);
    }

    public StringDataSourceBase getStatusResponseText() {
        if(!this.hasStatusKeyword()) {
            return StringDataSourceBase.EMPTY;
        }

        // Status text is at index 2 when a response-code container sits at index 1, and at index 1
        // otherwise; for example, OK [ALERT] text gives index 2.
        return this.getListAt((this.childAt(1).isContainer() ? 2 : 1));
    }

    public boolean isBad() {
        return this.matchesAt(0, "BAD");
    }

    public boolean isContinuation() {
        return this.continuation;
    }
}
