package microsoft.exchange.webservices.logging;

import unnamed.FileLogger;

/**
 * encapsulates the logging framework.
 */
public class Log
{

	private final String mClassName;

	/**
	 * Creates a logger tagged with the simple name of the given class.
	 *
	 * @param clazz
	 */
	public Log(final Class<?> clazz)
	{
		mClassName = clazz.getSimpleName();
	}

	/**
	 * debug method.
	 *
	 * @param message
	 * 		message to print
	 */
	public void debug(final String message)
	{
		FileLogger.logDebug(mClassName, message);
	}

	/**
	 * error method.
	 *
	 * @param exception
	 */
	public void error(final Exception exception)
	{
		FileLogger.logError(mClassName, exception);
	}

	public boolean isDebugEnabled()
	{
		// Both checks are fixed at false, so callers that test them skip debug and trace work.
		// Direct debug or trace calls still write.
		return false;
	}

	public boolean isTraceEnabled()
	{
		return false;
	}

	/**
	 * trace method.
	 *
	 * @param message
	 * 		to print
	 */
	public void trace(final String message)
	{
		// Trace output goes to the same debug level as debug().
		FileLogger.logDebug(mClassName, message);
	}
}
