/*
 * Holds socket option values, created either directly by the constructor or by a nested Builder
 * whose public fields are set first and then copied across by build().
 */
package unnamed;

/**
 * Socket configuration.
 */
public class SocketConfig implements Cloneable {

    /**
     * Built from the untouched builder defaults: soLinger is -1, tcpNoDelay is true, every other
     * int is 0 and every other boolean is false.
     */
    public static final SocketConfig DEFAULT = new Builder().build();

    public final int soTimeout;
    public final boolean soReuseAddress;
    public final int soLinger;
    public final boolean soKeepAlive;
    public final boolean tcpNoDelay;
    public final int sndBufSize;
    public final int rcvBufSize;
    public int backlogSize;

    /**
     * Creates new instance of {@code SocketConfig}.
     */
    public SocketConfig(int soTimeout, boolean soReuseAddress, int soLinger, boolean soKeepAlive, boolean tcpNoDelay,
                        int sndBufSize, int rcvBufSize, int backlogSize) {
        this.soTimeout = soTimeout;
        this.soReuseAddress = soReuseAddress;
        this.soLinger = soLinger;
        this.soKeepAlive = soKeepAlive;
        this.tcpNoDelay = tcpNoDelay;
        this.sndBufSize = sndBufSize;
        this.rcvBufSize = rcvBufSize;
        this.backlogSize = backlogSize;
    }

    @Override
    public SocketConfig clone() throws CloneNotSupportedException {
        // Object.clone copies every field, and all fields are primitives, so the copy shares no
        // state with the original.
        return (SocketConfig) super.clone();
    }

    public int getSoLinger() {
        return soLinger;
    }

    public int getSoTimeout() {
        return soTimeout;
    }

    public boolean isSoKeepAlive() {
        return soKeepAlive;
    }

    public boolean isSoReuseAddress() {
        return soReuseAddress;
    }

    public boolean isTcpNoDelay() {
        return tcpNoDelay;
    }

    @Override
    public String toString() {
        // Lists all eight fields, including the buffer and backlog sizes that have no getter here.
        return "[soTimeout=" + soTimeout + ", soReuseAddress=" + soReuseAddress +
                ", soLinger=" + soLinger + ", soKeepAlive=" + soKeepAlive +
                ", tcpNoDelay=" + tcpNoDelay + ", sndBufSize=" + sndBufSize +
                ", rcvBufSize=" + rcvBufSize + ", backlogSize=" + backlogSize + "]";
    }

    /**
     * Socket configuration builder.
     */
    public static class Builder {

        public int soTimeout;
        public boolean soReuseAddress;
        /**
         * Defaults to -1 rather than 0, so a config built without setting this field differs from
         * one with an explicit linger of zero.
         */
        public int soLinger = -1;
        public boolean soKeepAlive;
        /**
         * This is the only boolean that defaults to true.
         */
        public boolean tcpNoDelay = true;
        public int sndBufSize;
        public int rcvBufSize;
        public int backlogSize;

        public Builder() {
            super();
        }

        /**
         * Each call makes a new SocketConfig from the current field values, so later changes to
         * the builder do not affect configs already built.
         */
        public SocketConfig build() {
            return new SocketConfig(soTimeout, soReuseAddress, soLinger, soKeepAlive,
                    tcpNoDelay, sndBufSize, rcvBufSize, backlogSize);
        }

    }

}
