package unnamed;

/**
 * iCalendar text that cannot be read, with the line where reading stopped (0 when not tied to a
 * line).
 */
public class IcsParseException extends Exception {

    private static final long serialVersionUID = 1L;

    public final int lineNo;

    public IcsParseException(String message, int lineNo) {
        super(lineNo > 0 ? "Error at line " + lineNo + ": " + message : message);
        this.lineNo = lineNo;
    }

    public IcsParseException(String message, int lineNo, Throwable cause) {
        this(message, lineNo);
        initCause(cause);
    }

    public final int getLineNo() {
        return lineNo;
    }
}
