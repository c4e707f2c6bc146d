/*
 * Joins Payload and Fetcher, adding a readObject that yields a Payload.
 */
package unnamed;

import java.io.IOException;

public interface TaskResponseReader extends Payload, Fetcher
{
    Payload readObject() throws IOException;
}
