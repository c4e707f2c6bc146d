/*
 * Turns a file name, line and column into the prefix of a parse error message, and hands out one
 * shared instance.
 */
package unnamed;

/**
 * Writes where a parse error happened: "file:line:column: ", leaving out the parts not known.
 */
public class LocationFormatter {

    public static final LocationFormatter DEFAULT = new LocationFormatter();

    public static LocationFormatter getFormatter() {
        return DEFAULT;
    }

    public String format(String fileName, int line, int column) {
        StringBuilder buf = new StringBuilder();
        if (fileName != null) {
            buf.append(fileName).append(':');
        }
        if (line >= 0) {
            buf.append(line).append(':');
            // A column counts only after a line: ("a.xml", -1, 5) gives "a.xml: ", and (null, -1,
            // -1) gives "" with no trailing space.
            if (column >= 0) {
                buf.append(column).append(':');
            }
        }
        return buf.length() == 0 ? "" : buf.append(' ').toString();
    }
}
