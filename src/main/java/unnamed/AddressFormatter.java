package unnamed;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import org.apache.http.util.Args;

public final class AddressFormatter {

    public static void appendAddress(final StringBuilder buf, final SocketAddress address) {
        Args.notNull(buf, "Buffer");
        Args.notNull(address, "Socket address");
        if (address instanceof InetSocketAddress) {
            final InetSocketAddress socketaddr = (InetSocketAddress) address;
            final InetAddress inetaddr = socketaddr.getAddress();
            // An unresolved address has no InetAddress, so the text "null" is written before the
            // colon and port.
            buf.append(inetaddr != null ? inetaddr.getHostAddress() : inetaddr);
            buf.append(':');
            buf.append(socketaddr.getPort());
        } else {
            buf.append(address);
        }
    }

}
