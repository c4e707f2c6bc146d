package unnamed;

/**
 * Makes the messages a logger writes: plain text, or a pattern whose "{}" places take the
 * parameters.
 */
public interface Owner {

    FormattedError format(String message);

    FormattedError format(String messagePattern, Object parameter);

    FormattedError format(String messagePattern, Object parameter1, Object parameter2);

    FormattedError format(String message, Object p0, Object p1, Object p2);

    FormattedError format(String message, Object p0, Object p1, Object p2, Object p3, Object p4);

    FormattedError newMessage(String message, Object... params);
}
