/*
 * Builds a parenthesised text block for one record. It opens with "( " and the URL line, then adds
 * optional " DESC ", " FQCN " and " BYTECODE " lines for username, text and label, then header
 * lines from appendFields, and closes with " ) ". Each entry ends in a newline.
 */
package unnamed;

import java.util.List;
import java.util.Map;

/**
 * Formats record descriptions as text: the name, then optional DESC, FQCN,
 * BYTECODE and field entries, enclosed in parentheses.
 */
public final class DescriptionFormatter {
    /**
     * Produces exactly the same string as formatDescription.
     */
    public static String describe(RecordDescriptor<?> record) {
        return formatDescription(record);
    }

    /**
     * Entries are written in the map's own iteration order, one per line, each starting with a
     * space.
     */
    public static void appendFields(StringBuilder sb, Map<String, List<String>> fields) {
        for(Map.Entry<String, List<String>> entry : fields.entrySet()) {
            sb.append(' ');
            sb.append(entry.getKey());
            sb.append(' ');

            List<String> vals = entry.getValue();

            // A null or empty value list still writes the key, giving " X \n" for key X.
            if(vals != null && vals.size() != 0) {
                // For key X, one value "a" gives " X a\n", while ["a","b"] gives " X ( a b )\n".
                if(vals.size() == 1) {
                    sb.append(vals.get(0));
                }else {
                    sb.append("( ");

                    boolean first = true;

                    for(String str : vals) {
                        if(first) {
                            first = false;
                        }else {
                            sb.append(' ');
                        }

                        sb.append(str);
                    }

                    sb.append(" )");
                }
            }

            sb.append('\n');
        }
    }

    public static String formatDescription(BaseTextRecord textRecord) {
        StringBuilder sb = new StringBuilder("( ");

        sb.append(textRecord.getUrl());
        sb.append('\n');

        if(textRecord.getUsername() != null) {
            sb.append(" DESC ");
            sb.append(textRecord.getUsername());
            sb.append('\n');
        }

        if(textRecord.getText() != null) {
            sb.append(" FQCN ");
            sb.append(textRecord.getText());
            sb.append('\n');
        }

        if(textRecord.getLabel() != null) {
            sb.append(" BYTECODE ");

            // A 20-character label is cut to its first 16 characters, and labels of 16 or fewer
            // pass through unchanged.
            if(textRecord.getLabel().length() > 16) {
                // Only the first 16 characters are written.
                sb.append(textRecord.getLabel().substring(0, 16));
            } else {
                sb.append(textRecord.getLabel());
            }

            sb.append('\n');
        }

        if(textRecord.getHeaders() != null) {
            appendFields(sb, textRecord.getHeaders());
        }

        sb.append(" ) ");

        return sb.toString();
    }
}
