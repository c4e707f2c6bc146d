/*
 * Kinds of metrics tracked, covering crashes, sessions and network traffic; getAll returns all six
 * in declaration order as a new array on each call.
 */
package unnamed;

/**
 * The type of metrics that we track
 */
public enum MetricType {
    CRASH_UNCAUGHT_EXCEPTION,
    SESSION_START_COUNT, SESSION_LENGTH,
    NETWORK_HTTP_REQUEST, NETWORK_DATA_UPLOAD, NETWORK_DATA_DOWNLOAD;

    public static MetricType[] getAll() {
        return new MetricType[]{
                CRASH_UNCAUGHT_EXCEPTION,
                SESSION_START_COUNT,
                SESSION_LENGTH,
                NETWORK_HTTP_REQUEST,
                NETWORK_DATA_UPLOAD,
                NETWORK_DATA_DOWNLOAD
        };
    }
}
