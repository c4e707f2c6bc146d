/*
 * Fills a field assembler by parsing a String with the default pattern parser, throwing
 * IllegalArgumentException when parsing stops before the end.
 */
package unnamed;

public class StringPatternType extends SerializerBase implements ChronologyProvider, FieldProvider {

    public static final StringPatternType INSTANCE = new StringPatternType();
    @Override
    public Class<?> getSupportedType() {
        return String.class;
    }
    @Override
    public void assemble(final FieldsAssembler fields, final Object object, final Chronology2 chronology) {
        String s = (String) object;

        PatternParser p = PatternParsers.defaultParser();
        fields.clear();
        int i = p.parseInto(fields, s, 0);
        // Any position short of the length fails; for example, stopping at 4 in a 5-character
        // string throws, as does a negative result.
        if (i < s.length()) {
            if (i < 0) {
                p.withType(fields.getType()).parse(s);
            }
            throw new IllegalArgumentException("Invalid format: \"" + s + '"');
        }
    }
}
