package unnamed;

/**
 * Port based utilities.
 */
public class PortUtils {

    /**
     * Validates a port number; -1 stands for the scheme default port.
     *
     * @param port
     */
    public static int validatePort(int port) {
        // Valid range is -1 through 65535, inclusive.
        return Preconditions6.checkRange(port, -1, 65535, "Port number(Use -1 to specify the scheme default port)");
    }
}
