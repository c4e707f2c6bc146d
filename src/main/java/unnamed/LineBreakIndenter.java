package unnamed;

import java.io.Serializable;

/**
 * Starts a new line and indents it two spaces per level.
 */
public class LineBreakIndenter implements JsonPrettyPrinter.Indenter, Serializable {

    public static final LineBreakIndenter DEFAULT = new LineBreakIndenter();

    @Override
    public boolean isInline() {
        return false;
    }

    @Override
    public void writeIndentation(Generator g, int level) {
        g.writeRawString(System.lineSeparator());
        for (int i = 0; i < level; i++) {
            g.writeRawString("  ");
        }
    }
}
