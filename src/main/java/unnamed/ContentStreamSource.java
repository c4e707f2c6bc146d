package unnamed;

import java.io.InputStream;

/**
 * Adds opening the content as an InputStream to what Payload and Fetcher declare.
 */
public interface ContentStreamSource
	extends Payload, Fetcher
{
	InputStream openStream();
}
