package unnamed;

/**
 * Static convenience methods that help a method or constructor check whether it was invoked correctly
 */
public final class Checks2 {

    /**
     * Ensures the truth of an expression.
     * @param expression a boolean expression
     * @throws IllegalArgumentException if expression is false
     */
    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Ensures the truth of an expression, with an error message.
     * @param expression a boolean expression
     * @param errorMessage the exception message to use if the check fails; will be converted to a
     *     string using {@link String#valueOf(Object)}
     * @throws IllegalArgumentException if expression is false
     */
    public static void checkArgument(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }

    /**
     * Ensures the truth of an expression involving one or more parameters to the calling method,
     * with a formatted error message.
     * @param expression a boolean expression
     * @param errorMessageTemplate a template for the exception message should the check fail. The
     *     message is formed by replacing the '%s' placeholders in the template with arg values
     * @param errorMessageArgs the arguments to be substituted into the message
     *     template. Arguments are converted to strings using {@link String#valueOf(Object)}.
     * @throws IllegalArgumentException if expression is false
     */
    public static void checkArgument(boolean expression, String errorMessageTemplate, Object... errorMessageArgs) {
        if (!expression) {
            // The message is formatted only when the check fails, so a passing check costs just
            // the varargs array.
            throw new IllegalArgumentException(format(errorMessageTemplate, errorMessageArgs));
        }
    }

    /**
     * Ensures the truth of an expression involving the state of the calling instance, but not
     * involving any parameters to the calling method.
     * @param expression a boolean expression
     * @throws IllegalStateException if expression is false
     */
    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    /**
     * Ensures the truth of an expression involving the state of the calling instance, with a
     * formatted error message.
     * @param expression a boolean expression
     * @param errorMessageTemplate a template for the exception message should the check fail. The
     *     message is formed by replacing the '%s' placeholders in the template with arg values
     * @param errorMessageArgs the arguments to be substituted into the message
     *     template. Arguments are converted to strings using {@link String#valueOf(Object)}.
     *
     * @throws IllegalStateException if expression is false
     */
    public static void checkState(boolean expression, String errorMessageTemplate, Object... errorMessageArgs) {
        if (!expression) {
            throw new IllegalStateException(format(errorMessageTemplate, errorMessageArgs));
        }
    }


    /**
     * Ensures that an object reference passed as a parameter to the calling method is not null.
     * @param reference an object reference
     * @return the non-null reference that was validated
     * @throws NullPointerException if reference is null
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        // Returns the argument so the check can be used inline in an assignment.
        return reference;
    }

    /**
     * Ensures that an object reference passed as a parameter to the calling method is not null.
     * @param reference an object reference
     * @param errorMessage the exception message to use if the check fails; will be converted to a
     *     string using {@link String#valueOf(Object)}
     * @return the non-null reference that was validated
     * @throws NullPointerException if reference is null
     */
    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }

    /**
     * Ensures that an object reference passed as a parameter to the calling method is not null.
     * @param reference an object reference
     * @param errorMessageTemplate a template for the exception message should the check fail. The
     *     message is formed by replacing the '%s' placeholders in the template with arg values
     * @param errorMessageArgs the arguments to be substituted into the message
     *     template. Arguments are converted to strings using {@link String#valueOf(Object)}.
     * @return the non-null reference that was validated
     * @throws NullPointerException if reference is null
     */
    public static <T> T checkNotNull(T reference, String errorMessageTemplate, Object... errorMessageArgs) {
        if (reference == null) {
            // The message is formatted only on failure, as in checkArgument.
            throw new NullPointerException(format(errorMessageTemplate, errorMessageArgs));
        }
        return reference;
    }

    /**
     * Substitutes each %s in the template string with one of the args
     * @param template String
     * @param args Object[]
     * @return Formatted string
     */
    public static String format(String template, Object... args) {
        template = String.valueOf(template); // null -> "null"

        // start substituting the arguments into the '%s' placeholders
        StringBuilder builder = new StringBuilder(template.length() + 16 * args.length);
        // Only the exact two characters "%s" are placeholders. Other format specifiers such as %d
        // are copied unchanged.
        int templateStart = 0;
        int i = 0;
        // Stops when args run out or no "%s" is left. Unused placeholders stay literal:
        // format("%s-%s", "a") gives "a-%s".
        while (i < args.length) {
            int placeholderStart = template.indexOf("%s", templateStart);
            if (placeholderStart == -1) {
                break;
            }
            builder.append(template.substring(templateStart, placeholderStart));
            // A null argument is appended as "null".
            builder.append(args[i++]);
            // Skips past both characters of "%s" so the next search starts after it.
            templateStart = placeholderStart + 2;
        }
        builder.append(template.substring(templateStart));

        // if we run out of placeholders, append the extra args in square braces
        if (i < args.length) {
            // Leftover args are listed rather than dropped: format("x=%s", 1, 2, 3) gives "x=1 [2,
            // 3]".
            builder.append(" [");
            builder.append(args[i++]);
            while (i < args.length) {
                builder.append(", ");
                builder.append(args[i++]);
            }
            builder.append(']');
        }

        return builder.toString();
    }
}
