/*
 * Builds a message by putting arguments into %s placeholders in order, tolerating null arguments
 * and toString calls that throw. A first pass replaces each argument with its string form inside
 * the args array itself. A second pass copies the template and fills placeholders. Arguments left
 * over are appended in square brackets, and placeholders left over stay as literal %s.
 */
package unnamed;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class MessageFormatter {

    public static String lenientFormat(String template, Object ... args) {
        int argIndex = 0;
        int i = 0;
        int argCount;
        // Replace every argument by its string form, tolerating failing toString() calls
        while (true) {
            argCount = args.length;
            if (i >= argCount) {
                break;
            }
            Object obj = args[i];
            if (obj == null) {
                // A null argument becomes the four-character text null.
                obj = "null";
            } else {
                try {
                    obj = obj.toString();
                } catch (Exception e) {
                    // Fallback identity built from the class name and the hex identity hash; the
                    // failure is logged at WARNING together with the exception.
                    String objectToString = obj.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(obj));
                    Logger.getLogger("com.google.common.base.Strings")
                            .logp(Level.WARNING, "com.google.common.base.Strings", "lenientToString",
                            "Exception during lenientFormat for ".concat(objectToString), e);
                    obj = "<" + objectToString + " threw " + e.getClass().getName() + ">";
                }
            }
            // This writes back into the caller's array, so after the call that array holds strings
            // instead of the original objects.
            args[i] = obj;
            i++;
        }
        // Initial capacity is the template length plus 16 characters per argument.
        StringBuilder builder = new StringBuilder(template.length() + argCount * 16);
        int templateStart = 0;
        int length;
        while (true) {
            length = args.length;
            if (argIndex >= length) {
                break;
            }
            // Only the exact two-character sequence %s counts as a placeholder; any other % text
            // is copied literally.
            int placeholderStart = template.indexOf("%s", templateStart);
            if (placeholderStart == -1) {
                break;
            }
            builder.append(template, templateStart, placeholderStart);
            builder.append(args[argIndex]);
            templateStart = placeholderStart + 2;
            argIndex++;
        }
        // Copies the template tail after the last substitution, or the whole template if no
        // placeholder was found.
        builder.append(template, templateStart, template.length());
        // Arguments without a placeholder are appended in square brackets
        if (argIndex < length) {
            builder.append(" [");
            builder.append(args[argIndex]);
            for (int j = argIndex + 1; j < args.length; j++) {
                builder.append(", ");
                builder.append(args[j]);
            }
            builder.append(']');
        }
        return builder.toString();
    }
}
