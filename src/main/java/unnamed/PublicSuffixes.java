package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Arrays;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Consts;
import org.apache.http.conn.util.PublicSuffixList;
import org.apache.http.conn.util.PublicSuffixListParser;
import org.apache.http.util.Args;

/**
 * A factory for public suffix list instances.
 * <p>
 * The list is loaded once from the /mozilla/public-suffix-list.txt resource and cached.
 */
public final class PublicSuffixes
{
    public static volatile PublicSuffixList instance = null;

    /**
     * Gets the shared instance of {@link PublicSuffixList}, loading it on first use.
     */
    public static PublicSuffixList getInstance()
    {
        // Double-checked locking. It relies on instance being volatile so other threads see a
        // fully loaded list.
        if (instance == null)
        {
            synchronized(PublicSuffixes.class)
            {
                if (instance == null)
                {
                    URL pslUrl = PublicSuffixes.class.getResource("/mozilla/public-suffix-list.txt");

                    // A missing resource caches a list holding only "com" for good.
                    if (pslUrl != null)
                    {
                        try
                        {
                            // On a read failure instance stays null, so every later call retries
                            // the load and may return null.
                            instance = loadFromUrl(pslUrl);
                        }
                        catch (IOException ex)
                        {
                            // report the failure and leave the instance null
                            Log log = LogFactory.getLog(PublicSuffixes.class);
                            if (log.isWarnEnabled())
                                log.warn("Failure loading public suffix list from default resource", ex);
                        }
                    }
                    else
                    {
                        // fall back to a minimal list when the resource is missing
                        instance = new PublicSuffixList(Arrays.asList("com"), null);
                    }
                }
            }
        }

        return instance;
    }

    public static PublicSuffixList parseList(InputStream is) throws IOException
    {
        PublicSuffixListParser parser = new PublicSuffixListParser();
        // The caller owns the stream; this method does not close it.
        PublicSuffixList suffixListBuilder = parser.parse(new InputStreamReader(is, Consts.UTF_8));

        return new PublicSuffixList(suffixListBuilder.getRules(), suffixListBuilder.getExceptions());
    }

    /**
     * Loads a public suffix list from a URL.
     * @param lookupUrl The location to look up from, not null
     * @return PublicSuffixList An instance of PublicSuffixList
     * @throws IOException If one occurs reading from the InputStream.
     */
    public static PublicSuffixList loadFromUrl(final URL lookupUrl) throws IOException
    {
        Args.notNull(lookupUrl, "URL");

        InputStream is = lookupUrl.openStream();
        try
        {
            return parseList(is);
        }
        finally
        {
            // Closed in finally so the stream is released even when parsing throws.
            is.close();
        }
    }
}
