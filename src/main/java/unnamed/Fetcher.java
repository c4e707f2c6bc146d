/*
 * Supplies one Asn1Object per fetch call, failing with IOException.
 */
package unnamed;

import java.io.IOException;

public interface Fetcher {
    Asn1Object fetch() throws IOException;
}
