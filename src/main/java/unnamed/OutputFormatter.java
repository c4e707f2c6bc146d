/*
 * Lets a generator hand off layout: it calls these hooks at the start and end of objects and
 * arrays, between fields and values, and before indents. It passes itself as g, and the end hooks
 * also get the number of entries written.
 */
package unnamed;

/**
 * Writes the separators and whitespace around the structure a generator writes.
 */
public interface OutputFormatter {

    /**
     * Default separators, one character each; which slot means what is fixed by SeparatorSet.
     */
    SeparatorSet DEFAULT_SEPARATORS = new SeparatorSet(':', ',', ',');

    void writeRootValueSeparator(Generator g);

    void writeStartObject(Generator g);

    void writeObjectFieldSeparator(Generator g);

    void writeObjectValueSeparator(Generator g);

    void writeObjectIndent(Generator g);

    void writeObjectEnd(Generator g, int nrOfEntries);

    void writeStartArray(Generator g);

    void writeArrayValueSeparator(Generator g);

    void writeArrayIndent(Generator g);

    void writeArrayEnd(Generator g, int nrOfValues);
}
