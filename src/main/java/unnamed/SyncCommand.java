package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base class for sync commands.
 */
public abstract class SyncCommand extends BatchOperation
{

	public static final String TAG = "A0";

	/**
	 * Constructor.
	 *
	 * @param context
	 * 		the sync context
	 */
	public SyncCommand(final ReaderOptions context)
	{
		super(context);
		// The same context given to the superclass is kept here for the count, status and
		// more-available checks.
		syncContext = context;
	}

	/**
	 * Sync Context holds all the sync information required for sync process.
	 */
	public ReaderOptions syncContext;

	/**
	 * increments the count.
	 */
	public void incrementCount()
	{
		// Changes the shared context, so every command holding the same context sees the new
		// count.
		syncContext.count += 1;
	}

	/**
	 * gets the command name.
	 *
	 * @return the command name
	 */
	public abstract String getCommandName();

	/**
	 * gets the status.
	 */
	@Override
	public Object getStatus()
	{
		return syncContext.currentStatus();
	}

	/**
	 * gets the sync key.
	 */
	@Override
	public String getSyncKey()
	{
		//if sync key is null set it to default sync key.
		if (mailbox.syncKey == null)
		{
			// The default is written back to the mailbox, so later calls and other readers of the
			// mailbox also see "0".
			FileLogger.logDebug(TAG, "Reset SyncKey to 0");
			mailbox.syncKey = "0";
		}

		return mailbox.syncKey;
	}

	/**
	 * returns if more data is available.
	 *
	 * @return more data true if more data is still available
	 */
	@Override
	public boolean isMoreAvailable()
	{
		return syncContext.hasMoreAvailable();
	}

	/**
	 * Parses the response.
	 *
	 * @param in
	 * 		the Input Stream
	 * @return true if successful
	 * @throws IOException
	 * @throws ProtocolException
	 * 		Protocol exception.
	 */
	public abstract boolean parseResponse(InputStream in)
		throws IOException, ProtocolException;

	/**
	 * Writes the request.
	 *
	 * @param wbxmlWriter
	 * @return true if successful
	 * @throws IOException
	 * 		IO Error
	 */
	public abstract boolean writeRequest(WbxmlWriter wbxmlWriter)
		throws IOException;

	/**
	 * write the sync options..
	 *
	 * @param version
	 * 		the protocol version.
	 * @param sessionKey
	 *      written as tag 24 when not null
	 * @param wbxmlWriter
	 * 		the wbxmlWriter
	 * @param windowSize
	 *      the window size
	 * @throws IOException
	 */
	public void writeSyncOptions(final Double version, String sessionKey,
	final WbxmlWriter wbxmlWriter, String windowSize) throws IOException
	{

		// Tag order is fixed: two empty tags, then the window size, then an options block opened
		// by tag 23 and closed by the final endTag.
		wbxmlWriter.tag(30);
		wbxmlWriter.tag(19);
		wbxmlWriter.data(21, windowSize);
		wbxmlWriter.start(23);
		if (sessionKey != null)
		{
			wbxmlWriter.data(24, sessionKey);
		}

		// Versions 12.0 and above send a nested 1093 block holding "1"; older versions send tag 25
		// with "7". A null version throws NullPointerException on unboxing.
		if (version >= 12.0)
		{
			wbxmlWriter.start(1093);
			wbxmlWriter.data(1094, "1");
			wbxmlWriter.end();
		}
		else
		{
			wbxmlWriter.data(25, "7");
		}
		// Closes the tag 23 block opened above.
		wbxmlWriter.end();
	}

	/**
	 * write the request body.
	 *
	 * @param version
	 * @param wbxmlWriter
	 * @param optionChanged
	 * @throws IOException
	 */
	public abstract void writeCommandBody(final Double version,
	final WbxmlWriter wbxmlWriter,
	final boolean optionChanged) throws IOException;

}
