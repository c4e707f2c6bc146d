package microsoft.exchange.webservices.data.util;

import java.util.Date;

import unnamed.PatternCompiler;
import unnamed.DatePatternFormatter;
import org.apache.commons.lang3.StringUtils;

/**
 * Parses date, date-time and time strings by trying a fixed list of patterns in order.
 */
public final class DateTimeUtils
{

	private static final DatePatternFormatter[] DATE_TIME_FORMATS = createDateTimeFormats();

	private static final DatePatternFormatter[] DATE_FORMATS = createDateFormats();

	private static final DatePatternFormatter[] TIME_FORMATS = createTimeFormats();

	public static Date convertDateStringToDate(final String dateString)
	{
		return parseInternal(dateString, DATE_FORMATS);
	}

	public static Date convertDateTimeStringToDate(final String dateString)
	{
		return parseInternal(dateString, DATE_TIME_FORMATS);
	}

	public static Date convertTimeStringToDate(final String dateString)
	{
		return parseInternal(dateString, TIME_FORMATS);
	}

	private static DatePatternFormatter[] createDateFormats()
	{
		return new DatePatternFormatter[] { PatternCompiler.compileDefault("yyyy-MM-ddZ")
								.toFormatter(),
			PatternCompiler.compileDefault("yyyy-MM-dd")
						   .toFormatter() };
	}

	private static DatePatternFormatter[] createDateTimeFormats()
	{
		// The first pattern that parses wins. Zone-suffixed forms are tried before plain ones. The
		// two date-only patterns come last, so a bare date is also accepted as a date-time.
		return new DatePatternFormatter[] { PatternCompiler.compileDefault("yyyy-MM-dd'T'HH:mm:ssZ")
										 .toFormatter(),
			PatternCompiler.compileDefault("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
										  .toFormatter(),
			PatternCompiler.compileDefault("yyyy-MM-dd'T'HH:mm:ss.SSSSSSSZ")
										   .toFormatter(),
			PatternCompiler.compileDefault("yyyy-MM-dd'T'HH:mm:ss")
						   .toFormatter(), PatternCompiler.compileDefault("yyyy-MM-dd'T'HH:mm:ss.SSS")
												.toFormatter(),
			PatternCompiler.compileDefault("yyyy-MM-dd'T'HH:mm:ss.SSSSSSS")
						   .toFormatter(), PatternCompiler.compileDefault("yyyy-MM-ddZ")
												.toFormatter(),
			PatternCompiler.compileDefault("yyyy-MM-dd")
						   .toFormatter() };
	}

	private static DatePatternFormatter[] createTimeFormats()
	{
		return new DatePatternFormatter[] {
			PatternCompiler.compileDefault("HH:mm:ssZ")
						   .toFormatter(), PatternCompiler.compileDefault("HH:mm:ss.SSSZ")
												.toFormatter(),
			PatternCompiler.compileDefault("HH:mm:ss.SSSSSSSZ")
						   .toFormatter(), PatternCompiler.compileDefault("HH:mm:ss")
												.toFormatter(),
			PatternCompiler.compileDefault("HH:mm:ss.SSS")
						   .toFormatter(), PatternCompiler.compileDefault("HH:mm:ss.SSSSSSS")
												.toFormatter() };
	}

	private static Date parseInternal(String dateString, final DatePatternFormatter[] format)
	{
		// Input that StringUtils.isEmpty accepts yields null rather than an exception.
		if (StringUtils.isEmpty(dateString))
		{
			return null;
		}
		else
		{
			// A trailing lowercase "z" is swapped for "Z" before parsing, e.g. "12:30:00z" becomes
			// "12:30:00Z". Other characters are left as given.
			boolean convertToUpperCaseToGettingParsingIssues =
				dateString.endsWith("z");
			String parseString = dateString;
			if (convertToUpperCaseToGettingParsingIssues)
			{
				parseString =
					dateString.substring(0,
										 dateString.length() - 1) +
							"Z";
			}
			for (final DatePatternFormatter formatter : format)
			{

				// Only IllegalArgumentException counts as a mismatch and moves on to the next
				// pattern; any other exception propagates at once.
				try
				{
					return formatter.parse(parseString)
									.toDate();
				}
				catch (final IllegalArgumentException t)
				{
					// We are expecting exceptions
				}
			}
			// Reached only when every pattern failed. The message carries the caller's original
			// string, not the rewritten one.
			throw new IllegalArgumentException(String.format(
				"Date String %s not in valid UTC/local format", dateString));
		}
	}

}
