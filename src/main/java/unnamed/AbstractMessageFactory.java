package unnamed;

import java.io.Serializable;

/**
 * Base MessageFormatter whose fixed-arity format methods delegate to the varargs formatArgs.
 *
 */
public abstract class AbstractMessageFactory implements MessageFormatter, Serializable {
    /**
     * Ensures that instances of this class can be serialized consistently.
     */
    private static final long serialVersionUID = -1307891137684031187L;

    /**
     * @see MessageFormatter#format(String)
     */
    @Override
    public FormattedError format(final String message) {
        // Builds the message directly rather than going through formatArgs, so a subclass's
        // formatArgs does not affect this form.
        return new FormattedMessage(message);
    }

    /**
     * @see MessageFormatter#format(String, Object)
     */
    @Override
    public FormattedError format(final String messagePattern, final Object parameter) {
        // Each fixed-arity overload hands its arguments, in the order given, to the subclass's
        // formatArgs.
        return formatArgs(messagePattern, parameter);
    }

    /**
     * @see MessageFormatter#format(String, Object, Object)
     */
    @Override
    public FormattedError format(final String messagePattern, final Object parameter1, final Object parameter2) {
        return formatArgs(messagePattern, parameter1, parameter2);
    }

    /**
     * @see MessageFormatter#format(String, Object, Object, Object)
     */
    @Override
    public FormattedError format(final String message, final Object p0, final Object p1, final Object p2) {
        return formatArgs(message, p0, p1, p2);
    }

    /**
     * @see MessageFormatter#format(String, Object, Object, Object, Object, Object)
     */
    @Override
    public FormattedError format(final String message, final Object p0, final Object p1, final Object p2, final Object p3,
            final Object p4) {
        return formatArgs(message, p0, p1, p2, p3, p4);
    }
}
