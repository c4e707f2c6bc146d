package unnamed;

import java.io.Serializable;

/**
 * Base Owner whose fixed-arity format methods delegate to the varargs newMessage.
 *
 */
public abstract class AbstractMessageFactory implements Owner, Serializable {
    /**
     * Ensures that instances of this class can be serialized consistently.
     */
    private static final long serialVersionUID = -1307891137684031187L;

    /**
     * @see Owner#format(String)
     */
    @Override
    public FormattedError format(final String message) {
        // Builds the message directly rather than going through newMessage, so a subclass's
        // newMessage does not affect this form.
        return new FormattedMessage(message);
    }

    /**
     * @see Owner#format(String, Object)
     */
    @Override
    public FormattedError format(final String messagePattern, final Object parameter) {
        // Each fixed-arity overload hands its arguments, in the order given, to the subclass's
        // newMessage.
        return newMessage(messagePattern, parameter);
    }

    /**
     * @see Owner#format(String, Object, Object)
     */
    @Override
    public FormattedError format(final String messagePattern, final Object parameter1, final Object parameter2) {
        return newMessage(messagePattern, parameter1, parameter2);
    }

    /**
     * @see Owner#format(String, Object, Object, Object)
     */
    @Override
    public FormattedError format(final String message, final Object p0, final Object p1, final Object p2) {
        return newMessage(message, p0, p1, p2);
    }

    /**
     * @see Owner#format(String, Object, Object, Object, Object, Object)
     */
    @Override
    public FormattedError format(final String message, final Object p0, final Object p1, final Object p2, final Object p3,
            final Object p4) {
        return newMessage(message, p0, p1, p2, p3, p4);
    }
}
