package unnamed;

import java.io.InputStream;

/**
 * Adds opening the content as an InputStream to what o and Fetcher declare.
 */
public interface ContentStreamSource
	extends o, Fetcher
{
	InputStream openStream();
}
