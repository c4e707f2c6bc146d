/*
 * Parses date, date-time and time strings into java.util.Date by trying a fixed list of Joda-Time
 * patterns for each kind. Each public method picks one formatter array and passes it to
 * parseInternal. parseInternal rewrites a trailing lowercase z to uppercase, then tries the
 * patterns in array order and returns the first success.
 */
package microsoft.exchange.webservices.data.util;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public final class DateTimeUtils
{

	/**
	 * Built once at class load and shared by all callers; Joda formatters are immutable, so
	 * sharing them across threads needs no locking.
	 */
	private static final DateTimeFormatter[] DATE_TIME_FORMATS = createDateTimeFormats();

	private static final DateTimeFormatter[] DATE_FORMATS = createDateFormats();

	private static final DateTimeFormatter[] TIME_FORMATS = createTimeFormats();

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

	private static DateTimeFormatter[] createDateFormats()
	{
		return new DateTimeFormatter[] { DateTimeFormat.forPattern("yyyy-MM-ddZ")
								.withZoneUTC(),
			DateTimeFormat.forPattern("yyyy-MM-dd")
						   .withZoneUTC() };
	}

	private static DateTimeFormatter[] createDateTimeFormats()
	{
		// Each offset pattern comes before its offset-free form, and whole seconds come before
		// fractional seconds. The last two entries accept a bare date, so a date-only string also
		// parses here, as midnight UTC.
		return new DateTimeFormatter[] { DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ")
										 .withZoneUTC(),
			DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
										  .withZoneUTC(),
			DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSSSZ")
										   .withZoneUTC(),
			DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss")
						   .withZoneUTC(), DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS")
												.withZoneUTC(),
			DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSSS")
						   .withZoneUTC(), DateTimeFormat.forPattern("yyyy-MM-ddZ")
												.withZoneUTC(),
			DateTimeFormat.forPattern("yyyy-MM-dd")
						   .withZoneUTC() };
	}

	private static DateTimeFormatter[] createTimeFormats()
	{
		return new DateTimeFormatter[] {
			DateTimeFormat.forPattern("HH:mm:ssZ")
						   .withZoneUTC(), DateTimeFormat.forPattern("HH:mm:ss.SSSZ")
												.withZoneUTC(),
			DateTimeFormat.forPattern("HH:mm:ss.SSSSSSSZ")
						   .withZoneUTC(), DateTimeFormat.forPattern("HH:mm:ss")
												.withZoneUTC(),
			DateTimeFormat.forPattern("HH:mm:ss.SSS")
						   .withZoneUTC(), DateTimeFormat.forPattern("HH:mm:ss.SSSSSSS")
												.withZoneUTC() };
	}

	private static Date parseInternal(String dateString, final DateTimeFormatter[] format)
	{
		// Input that StringUtils.isEmpty accepts yields null rather than an exception.
		if (StringUtils.isEmpty(dateString))
		{
			return null;
		}
		else
		{
			// Only a final lowercase z is rewritten: "12:30:00z" becomes "12:30:00Z" before
			// matching, and the error message still shows the original string.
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
			// The first formatter that consumes the whole string wins, so array order decides the
			// pattern when several could match.
			for (final DateTimeFormatter formatter : format)
			{

				try
				{
					// A string without an offset is read in UTC because every formatter was built
					// with withZoneUTC.
					return formatter.parseDateTime(parseString)
									.toDate();
				}
				catch (final IllegalArgumentException t)
				{
					// We are expecting exceptions
				}
			}
			// Reached only after every formatter has thrown, so a non-empty string that fits no
			// pattern fails instead of returning null.
			throw new IllegalArgumentException(String.format(
				"Date String %s not in valid UTC/local format", dateString));
		}
	}

}
