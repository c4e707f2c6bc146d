package unnamed;

/**
 * What a log call is sent at and a message channel hands its messages to. The loggers and
 * channels pass it on as given and call nothing on it.
 */
public interface Dispatcher {
}
