/*
 * Parse exception that can carry a file name, line and column; null and -1 mark unknown values.
 * toString prefixes the message with the location as rendered by the shared LocationFormatter.
 */
package unnamed;

public class PositionedException extends LocatedParseException {
    public String fileName = null;

    public int line = -1;

    public int column = -1;

    public PositionedException(String description) {
        super(description);
    }

    public String toString() {
        return (new StringBuffer()).append(LocationFormatter.getFormatter().format(this.fileName, this.line, this.column)).append(getMessage()).toString();
    }

    public PositionedException(String description, String fileName, int line, int column) {
        super(description);
        this.fileName = fileName;
        this.line = line;
        this.column = column;
    }
}
