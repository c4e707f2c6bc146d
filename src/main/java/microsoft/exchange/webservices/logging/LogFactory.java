package microsoft.exchange.webservices.logging;

import java.util.HashMap;

/**
 * The factory class to create the log objects.
 */
public class LogFactory
{

	private static final HashMap<Class<?>, Log> LOGGERS = new HashMap<>();

	/**
	 * gets the log object based on the given Class instance.
	 *
	 * @param clazz
	 * @return the log instance.
	 */
	public synchronized static Log getLog(final Class<?> clazz)
	{
		// Synchronized so concurrent callers share a single cached Log per class. Entries are
		// never removed.
		Log logger = LOGGERS.get(clazz);
		if (logger == null)
		{
			logger = new Log(clazz);
			LOGGERS.put(clazz, logger);
		}
		return logger;
	}
}
