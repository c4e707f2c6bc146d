package unnamed;

/**
 * Builds one log record; NOOP builds none, for loggers that leave the level accessors as they are.
 */
public interface Logger8 {
    Logger8 NOOP = new Logger8() {
    };
}
