package unnamed;

/**
 * An ActiveSync command answered with a status that ends it: code is the command's status (or
 * one of the common statuses 101-177), serverId the item the status was given for, if any.
 */
public class ProtocolException extends Exception {
    public static final long serialVersionUID = 1L;

    public final int code;
    public final String serverId;

    public ProtocolException(int code) {
        this(code, null);
    }

    public ProtocolException(int code, String serverId) {
        super("Status " + code + (serverId != null ? " for " + serverId : ""));
        this.code = code;
        this.serverId = serverId;
    }

    /**
     * The common status codes of ActiveSync commands.
     */
    public static class Status {
        public static final int ACCESS_DENIED = 130;
        public static final int SYNC_STATE_NOT_FOUND = 132;
        public static final int REMOTE_WIPE = 140;
        public static final int NEEDS_PROVISIONING = 142;
        public static final int POLICY_REFRESH = 143;
        public static final int INVALID_POLICY_KEY = 144;

        /**
         * True for the statuses after which the device must provision again (wipe requested, not
         * provisioned, policy refresh, invalid policy key).
         */
        public static boolean isProvisioningError(int code) {
            return code == REMOTE_WIPE || code == NEEDS_PROVISIONING || code == POLICY_REFRESH
                    || code == INVALID_POLICY_KEY;
        }

        /**
         * True for the statuses that deny this user or device access to the mailbox.
         */
        public static boolean isAccessDenied(int code) {
            return code == 129 || code == ACCESS_DENIED || code == 131 || code == 141 || code == 177;
        }
    }
}
