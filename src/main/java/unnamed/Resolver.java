package unnamed;

/**
 * Turns text at a cursor position into one element or all elements.
 */
public interface Resolver {
    Element resolve(TextBuffer buffer, TextCursor cursor);

    Element[] resolveAll(TextBuffer buffer, TextCursor cursor);
}
