package unnamed;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * Tells IP address literals from host names.
 */
public final class IpAddresses {

    public static boolean isIpAddress(final String host) {
        return host != null
                && (InetAddressUtils.isIPv4Address(host) || InetAddressUtils.isIPv6Address(host));
    }
}
