/*
 * States of a connection: disconnected, connecting and connected, plus cancellation, request
 * timeout and failures from authentication, blocking, timestamp and certificate problems.
 */
package unnamed;

public enum ConnectionState {
    STATE_DISCONNECTED,

    STATE_CONNECTING,

    STATE_CONNECTED,

    STATE_FAILED_AUTH,

    STATE_FAILED_BLOCKED,

    STATE_FAILED_NO_CONNECTION,

    STATE_REQUEST_TIMED_OUT,

    STATE_CANCELLED,

    STATE_FAILED_TIMESTAMP,

    STATE_FAILED_CERT_DOWNLOAD,

    STATE_FAILED_CERT_AUTH;

    /**
     * Builds a fresh array on each call in declaration order, so a caller can change it without
     * affecting other callers.
     */
    public static ConnectionState[] getAllStates() {
        return new ConnectionState[]{
                STATE_DISCONNECTED,
                STATE_CONNECTING,
                STATE_CONNECTED,
                STATE_FAILED_AUTH,
                STATE_FAILED_BLOCKED,
                STATE_FAILED_NO_CONNECTION,
                STATE_REQUEST_TIMED_OUT,
                STATE_CANCELLED,
                STATE_FAILED_TIMESTAMP,
                STATE_FAILED_CERT_DOWNLOAD,
                STATE_FAILED_CERT_AUTH
        };
    }
}
