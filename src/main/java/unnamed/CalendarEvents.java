package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import java.io.Serializable;

import microsoft.exchange.webservices.data.core.enumeration.property.time.DayOfTheWeek;
import microsoft.exchange.webservices.data.core.enumeration.property.time.DayOfTheWeekIndex;
import microsoft.exchange.webservices.data.core.enumeration.property.time.Month;
import microsoft.exchange.webservices.data.core.exception.service.local.ServiceValidationException;
import microsoft.exchange.webservices.data.property.complex.OccurrenceInfo;
import microsoft.exchange.webservices.data.property.complex.recurrence.pattern.Recurrence;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The calendar's events as the app's other parts ask for them: the occurrences in a time range
 * that match a subject, an organizer and attendees, and the instances of the device's own calendar.
 */
public class CalendarEvents {
    public static final String TAG = "CalendarEvents";

    private static final String[] EVENT_PROJECTION = new String[] {
            "event_id", "title", "eventLocation", "begin", "end", "allDay", "lastDate", "availability",
            "selfAttendeeStatus", "accessLevel", "rrule"
    };

    /** The device calendar's instances, in the positions the availability merge reads. */
    private static final String[] PERSONAL_INSTANCE_PROJECTION = new String[] {
            CalendarContract.Instances._ID, CalendarContract.Instances.EVENT_ID, CalendarContract.Instances.BEGIN,
            CalendarContract.Instances.END, CalendarContract.Instances.STATUS,
            CalendarContract.Instances.SELF_ATTENDEE_STATUS, CalendarContract.Instances.TITLE,
            CalendarContract.Instances.EVENT_LOCATION, CalendarContract.Instances.CALENDAR_ID,
            CalendarContract.Instances.ALL_DAY, CalendarContract.Instances.AVAILABILITY
    };

    /**
     * A person invited to an event.
     */
    public static class Attendee2 implements Serializable {
        public String name;
        public String email;
        public int status;

        public Attendee2(String name, String email) {
            this.name = name;
            this.email = email;
        }
    }

    /**
     * One occurrence of an event.
     */
    public static class EventItem {
        public String id;
        public String title;
        public String location;
        public long startTime;
        public long endTime;
        public boolean allDay;
        /** The end of the last occurrence of a recurring event, empty for a single one. */
        public String seriesEndTime;
        public String availability;
        public String responseStatus;
        public String accessLevel;
    }

    /**
     * The occurrences of the visible calendars' events in [startMillis, endMillis] (endMillis -1:
     * a year on), in order of start, whose title contains the subject, whose organizer contains the
     * organizer and that have each attendee, all when given. Declined events count only with
     * includeDeclined.
     */
    public static List<EventItem> findEvents(Context context, String subject, List<String> attendees, String organizer,
            long startMillis, long endMillis, boolean includeDeclined) {
        List<EventItem> events = new ArrayList<EventItem>();
        if (endMillis == -1) {
            endMillis = startMillis + 365L * 86400000L;
        }
        StringBuilder where = new StringBuilder("visible=1 AND deleted=0");
        List<String> args = new ArrayList<String>();
        if (!TextUtils.isEmpty(subject)) {
            where.append(" AND title LIKE ?");
            args.add("%" + subject + "%");
        }
        if (!TextUtils.isEmpty(organizer)) {
            where.append(" AND organizer LIKE ?");
            args.add("%" + organizer + "%");
        }
        if (!includeDeclined) {
            where.append(" AND selfAttendeeStatus!=2");
        }
        if (attendees != null) {
            for (String attendee : attendees) {
                where.append(" AND event_id IN (SELECT event_id FROM Attendees WHERE attendeeName LIKE ?"
                        + " OR attendeeEmail LIKE ?)");
                args.add("%" + attendee + "%");
                args.add("%" + attendee + "%");
            }
        }
        Cursor c = context.getContentResolver().query(
                CalendarProviderUris.InstancesTable.buildUri(startMillis, endMillis + 1), EVENT_PROJECTION,
                where.toString(), args.toArray(new String[args.size()]), "begin ASC");
        if (c == null) {
            return events;
        }
        try {
            while (c.moveToNext()) {
                EventItem event = new EventItem();
                event.id = c.getString(0);
                event.title = c.getString(1);
                event.location = c.getString(2);
                event.startTime = c.getLong(3);
                event.endTime = c.getLong(4);
                event.allDay = c.getInt(5) != 0;
                event.seriesEndTime = c.isNull(10) || c.isNull(6) ? "" : c.getString(6);
                event.availability = c.getString(7);
                event.responseStatus = c.getString(8);
                event.accessLevel = c.getString(9);
                events.add(event);
            }
        } finally {
            c.close();
        }
        return events;
    }

    /**
     * The instances of the app's calendars in the range.
     */
    public static Cursor queryInstances(ContentResolver resolver, String[] projection, long startMillis,
            long endMillis, String selection, String[] selectionArgs, String sortOrder) {
        return resolver.query(CalendarProviderUris.InstancesTable.buildUri(startMillis, endMillis), projection,
                selection, selectionArgs, sortOrder);
    }

    /**
     * The instances of the device's own calendar in the range, or null when it cannot be read.
     */
    public static Cursor queryInstances(Context context, long startMillis, long endMillis, String selection,
            String[] selectionArgs, String sortOrder) {
        if (!PermissionStore.hasPermission(context, "android.permission.READ_CALENDAR")) {
            return null;
        }
        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(builder, startMillis);
        ContentUris.appendId(builder, endMillis);
        return context.getContentResolver().query(builder.build(), PERSONAL_INSTANCE_PROJECTION, selection,
                selectionArgs, sortOrder);
    }

    /**
     * Marks the account's calendars deleted when their folder (_sync_id) is among the given ones (the
     * calendar folders under Deleted Items), and those that are not again not deleted.
     */
    public static void updateCalendarFolders(Context context, String accountName, List<String> serverIds) {
        Uri uri = CalendarProviderUris.CalendarsTable.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountName)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, "com.zalrenex.maas360.exchange").build();
        StringBuilder in = new StringBuilder(" IN (");
        List<String> args = new ArrayList<String>();
        args.add(accountName);
        args.add("com.zalrenex.maas360.exchange");
        for (int i = 0; i < serverIds.size(); i++) {
            in.append(i == 0 ? "?" : ",?");
            args.add(serverIds.get(i));
        }
        in.append(')');
        String[] selectionArgs = args.toArray(new String[0]);
        ContentValues cv = new ContentValues();
        cv.put("deleted", 1);
        context.getContentResolver().update(uri, cv, "account_name=? AND account_type=? AND _sync_id" + in,
                selectionArgs);
        cv.put("deleted", 0);
        context.getContentResolver().update(uri, cv, "account_name=? AND account_type=? AND deleted=1 AND _sync_id NOT"
                + in, selectionArgs);
    }

    /** Midnight that starts the day of the time, in the device's zone. */
    public static long startOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** The last millisecond of the day of the time, in the device's zone. */
    public static long endOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startOfDay(millis));
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis() - 1;
    }

    // ---- The sync side's conversions (ActiveSync recurrences, ids and time zones; meeting text) ----

    /** RRULE BYDAY names, Sunday first, as the ActiveSync day-of-week bits (Sunday 1, Monday 2, ...). */
    private static final String[] DAYS = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};

    /**
     * The RRULE of an ActiveSync recurrence (-1 and null for the parts it leaves out): type 0 daily,
     * 1 weekly, 2 monthly on a day, 3 monthly on the week's day, 5 yearly on a day, 6 yearly on the
     * week's day; week of month 5 is the last. Null for a type it does not know.
     */
    public static String buildRrule(int type, int occurrences, int interval, int dow, int dom, int wom, int moy,
                                    String until, int firstDayOfWeek) {
        StringBuilder rrule = new StringBuilder();
        switch (type) {
            case 0:
                rrule.append("FREQ=DAILY");
                break;
            case 1:
                rrule.append("FREQ=WEEKLY");
                if (dow > 0) {
                    rrule.append(";BYDAY=").append(daysOf(dow, null));
                }
                break;
            case 2:
                rrule.append("FREQ=MONTHLY");
                if (dom > 0) {
                    rrule.append(";BYMONTHDAY=").append(dom);
                }
                break;
            case 3:
                rrule.append("FREQ=MONTHLY;BYDAY=").append(daysOf(dow, wom == 5 ? "-1" : String.valueOf(wom)));
                break;
            case 5:
                rrule.append("FREQ=YEARLY");
                if (dom > 0) {
                    rrule.append(";BYMONTHDAY=").append(dom);
                }
                if (moy > 0) {
                    rrule.append(";BYMONTH=").append(moy);
                }
                break;
            case 6:
                rrule.append("FREQ=YEARLY;BYDAY=").append(daysOf(dow, wom == 5 ? "-1" : String.valueOf(wom)));
                if (moy > 0) {
                    rrule.append(";BYMONTH=").append(moy);
                }
                break;
            default:
                return null;
        }
        if (interval > 1) {
            rrule.append(";INTERVAL=").append(interval);
        }
        if (occurrences > 0) {
            rrule.append(";COUNT=").append(occurrences);
        }
        if (!TextUtils.isEmpty(until)) {
            // 2024-01-31T10:00:00.000Z and 20240131T100000Z both become 20240131T100000Z
            String compact = until.replace("-", "").replace(":", "");
            int dot = compact.indexOf('.');
            if (dot > 0) {
                compact = compact.substring(0, dot) + "Z";
            }
            rrule.append(";UNTIL=").append(compact);
        }
        if (firstDayOfWeek >= 0 && firstDayOfWeek < 7) {
            rrule.append(";WKST=").append(DAYS[firstDayOfWeek]);
        }
        return rrule.toString();
    }

    /** The BYDAY list of the day bits, each with the week's number in front when there is one. */
    private static String daysOf(int dow, String week) {
        StringBuilder days = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            if ((dow & (1 << i)) != 0) {
                if (days.length() > 0) {
                    days.append(',');
                }
                if (week != null) {
                    days.append(week);
                }
                days.append(DAYS[i]);
            }
        }
        return days.toString();
    }

    /**
     * The iCalendar UID of a meeting's GlobalObjId (base64): the UID it carries after the "vCal-Uid"
     * mark, else the whole id in upper-case hex.
     */
    public static String convertUid(String globalObjId) {
        byte[] bytes = android.util.Base64.decode(globalObjId, android.util.Base64.DEFAULT);
        byte[] mark = "vCal-Uid".getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        // class id (16), instance date (4), creation time (8), reserved (8), size (4), then the data
        int data = 40;
        if (bytes.length > data + mark.length + 4
                && java.util.Arrays.equals(java.util.Arrays.copyOfRange(bytes, data, data + mark.length), mark)) {
            int start = data + mark.length + 4;
            int end = start;
            while (end < bytes.length && bytes[end] != 0) {
                end++;
            }
            return new String(bytes, start, end - start, java.nio.charset.StandardCharsets.UTF_8);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format(java.util.Locale.US, "%02X", b & 0xff));
        }
        return hex.toString();
    }

    /**
     * The zone of an ActiveSync TIME_ZONE_INFORMATION (base64): bias, standard name and date, standard
     * bias, daylight name and date, daylight bias, little endian. A zone with the same offset and the
     * same daylight saving in the year of the time ts; Lotus servers name the zone in the standard name.
     * Null when the blob can't be read.
     */
    public static java.util.TimeZone timeZoneFromString(boolean isLotus, String timeZoneInfo, long ts) {
        byte[] tzi;
        try {
            tzi = android.util.Base64.decode(timeZoneInfo, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (tzi.length < 172) {
            return null;
        }
        java.nio.ByteBuffer buffer = java.nio.ByteBuffer.wrap(tzi).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        int bias = buffer.getInt(0);
        String standardName = new String(tzi, 4, 64, java.nio.charset.StandardCharsets.UTF_16LE).replace("\0", "").trim();
        int dstMonth = buffer.getShort(4 + 64 + 16 + 4 + 64 + 2);
        int daylightBias = buffer.getInt(4 + 64 + 16 + 4 + 64 + 16);
        if (isLotus) {
            java.util.TimeZone named = java.util.TimeZone.getTimeZone(standardName);
            if (named.getID().equals(standardName)) {
                return named;
            }
        }
        int rawOffset = -bias * 60 * 1000;
        boolean observesDst = dstMonth != 0;
        java.util.TimeZone fallback = null;
        for (String id : java.util.TimeZone.getAvailableIDs(rawOffset)) {
            java.util.TimeZone zone = java.util.TimeZone.getTimeZone(id);
            boolean zoneDst = zone.useDaylightTime();
            if (!observesDst && !zoneDst) {
                return zone;
            }
            if (observesDst && zoneDst && zone.getDSTSavings() == -daylightBias * 60 * 1000) {
                if (dstMonthOf(zone, ts) == dstMonth) {
                    return zone;
                }
                if (fallback == null) {
                    fallback = zone;
                }
            }
        }
        return fallback;
    }

    /** The month (1-12) in which the zone's daylight saving starts in the year of ts, 0 if it does not. */
    private static int dstMonthOf(java.util.TimeZone zone, long ts) {
        Calendar calendar = Calendar.getInstance(zone);
        calendar.setTimeInMillis(ts);
        calendar.set(calendar.get(Calendar.YEAR), Calendar.JANUARY, 1, 12, 0, 0);
        boolean inDst = zone.inDaylightTime(calendar.getTime());
        for (int month = 1; month <= 12; month++) {
            calendar.set(Calendar.MONTH, month - 1);
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            boolean dst = zone.inDaylightTime(calendar.getTime());
            if (dst && !inDst) {
                return month;
            }
            inDst = dst;
        }
        return 0;
    }

    /**
     * The text of a meeting message made from its event: when (start to end, or the whole day), how it
     * repeats and where.
     */
    public static String buildMessageText(Context context, android.content.Entity entity, String rrule) {
        android.content.ContentValues values = entity.getEntityValues();
        StringBuilder text = new StringBuilder();
        Long start = values.getAsLong("dtstart");
        if (start != null) {
            Long end = values.getAsLong("dtend");
            Integer allDay = values.getAsInteger("allDay");
            boolean isAllDay = allDay != null && allDay != 0;
            int flags = android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_SHOW_WEEKDAY
                    | android.text.format.DateUtils.FORMAT_SHOW_YEAR;
            String zone = isAllDay ? "UTC" : values.getAsString("eventTimezone");
            if (!isAllDay) {
                flags |= android.text.format.DateUtils.FORMAT_SHOW_TIME;
            }
            java.util.Formatter formatter = new java.util.Formatter(new StringBuilder(), java.util.Locale.getDefault());
            text.append(android.text.format.DateUtils.formatDateRange(context, formatter, start,
                    end != null ? end : start, flags, zone).toString());
        }
        if (rrule == null) {
            rrule = values.getAsString("rrule");
        }
        if (!TextUtils.isEmpty(rrule)) {
            text.append('\n').append(rrule);
        }
        String location = values.getAsString("eventLocation");
        if (!TextUtils.isEmpty(location)) {
            text.append('\n').append(location);
        }
        return text.toString();
    }

    /** The kinds of recurrence, as EWS patterns name them. */
    public enum RecurrenceType {
        DAILY(0), WEEKLY(1), MONTHLY(2), RELATIVE_MONTHLY(3), YEARLY(5), RELATIVE_YEARLY(6);

        public final int code;

        RecurrenceType(int code) {
            this.code = code;
        }
    }

    /** An EWS recurrence as an RRULE and as its parts (-1 where the recurrence has none). */
    public static class RecurrenceRule {
        public String rrule;
        public RecurrenceType type;
        public long start = -1;
        public long until = -1;
        public int occurrences = -1;
        public int interval = 1;
        public int dayOfWeek = -1;
        public int dayOfMonth = -1;
        public int weekOfMonth = -1;
        public int monthOfYear = -1;
        public boolean regenerate;
    }

    /**
     * The rule of an EWS recurrence; the last occurrence gives the end of a numbered one. Null without
     * a recurrence or for a pattern it does not know.
     */
    public static RecurrenceRule toRecurrenceRule(OccurrenceInfo lastOccurrence, Recurrence recurrence) {
        if (recurrence == null) {
            return null;
        }
        RecurrenceRule rule = new RecurrenceRule();
        try {
            if (recurrence instanceof Recurrence.IntervalPattern) {
                rule.interval = ((Recurrence.IntervalPattern) recurrence).getInterval();
            }
            if (recurrence instanceof Recurrence.DailyPattern || recurrence instanceof Recurrence.DailyRegenerationPattern) {
                rule.type = RecurrenceType.DAILY;
            } else if (recurrence instanceof Recurrence.WeeklyPattern) {
                rule.type = RecurrenceType.WEEKLY;
                rule.dayOfWeek = dayBits(((Recurrence.WeeklyPattern) recurrence).getDaysOfTheWeek());
            } else if (recurrence instanceof Recurrence.WeeklyRegenerationPattern) {
                rule.type = RecurrenceType.WEEKLY;
            } else if (recurrence instanceof Recurrence.MonthlyPattern) {
                rule.type = RecurrenceType.MONTHLY;
                rule.dayOfMonth = ((Recurrence.MonthlyPattern) recurrence).getDayOfMonth();
            } else if (recurrence instanceof Recurrence.MonthlyRegenerationPattern) {
                rule.type = RecurrenceType.MONTHLY;
            } else if (recurrence instanceof Recurrence.RelativeMonthlyPattern) {
                Recurrence.RelativeMonthlyPattern pattern = (Recurrence.RelativeMonthlyPattern) recurrence;
                rule.type = RecurrenceType.RELATIVE_MONTHLY;
                rule.dayOfWeek = dayBit(pattern.getDayOfTheWeek());
                rule.weekOfMonth = pattern.getDayOfTheWeekIndex().ordinal() + 1;
            } else if (recurrence instanceof Recurrence.YearlyPattern) {
                Recurrence.YearlyPattern pattern = (Recurrence.YearlyPattern) recurrence;
                rule.type = RecurrenceType.YEARLY;
                rule.dayOfMonth = pattern.getDayOfMonth();
                rule.monthOfYear = pattern.getMonth().ordinal() + 1;
            } else if (recurrence instanceof Recurrence.YearlyRegenerationPattern) {
                rule.type = RecurrenceType.YEARLY;
            } else if (recurrence instanceof Recurrence.RelativeYearlyPattern) {
                Recurrence.RelativeYearlyPattern pattern = (Recurrence.RelativeYearlyPattern) recurrence;
                rule.type = RecurrenceType.RELATIVE_YEARLY;
                rule.dayOfWeek = dayBit(pattern.getDayOfTheWeek());
                rule.weekOfMonth = pattern.getDayOfTheWeekIndex().ordinal() + 1;
                rule.monthOfYear = pattern.getMonth().ordinal() + 1;
            } else {
                return null;
            }
            rule.regenerate = recurrence.isRegenerationPattern();
            rule.start = recurrence.getStartDate().getTime();
        } catch (ServiceValidationException e) {
            FileLogger.logWarning(TAG, e);
            return null;
        }
        if (recurrence.getNumberOfOccurrences() != null) {
            rule.occurrences = recurrence.getNumberOfOccurrences();
        }
        if (recurrence.getEndDate() != null) {
            rule.until = recurrence.getEndDate().getTime();
        } else if (lastOccurrence != null && recurrence.hasEnd() && lastOccurrence.getStart() != null) {
            rule.until = lastOccurrence.getStart().getTime();
        }
        String until = null;
        if (rule.until != -1 && rule.occurrences == -1) {
            java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", java.util.Locale.US);
            format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            until = format.format(new java.util.Date(rule.until));
        }
        rule.rrule = buildRrule(rule.type.code, rule.occurrences, rule.interval, rule.dayOfWeek, rule.dayOfMonth,
                rule.weekOfMonth, rule.monthOfYear, until, -1);
        return rule;
    }

    /** The ActiveSync day bits of the days (a weekday or weekend day stands for its days). */
    private static int dayBits(Iterable<DayOfTheWeek> days) {
        int bits = 0;
        for (DayOfTheWeek day : days) {
            bits |= dayBit(day);
        }
        return bits;
    }

    private static int dayBit(DayOfTheWeek day) {
        switch (day) {
            case Day:
                return 0x7f;
            case Weekday:
                return 0x3e;
            case WeekendDay:
                return 0x41;
            default:
                return 1 << day.ordinal();
        }
    }

    /**
     * The EWS recurrence of an RRULE (FREQ, INTERVAL, BYDAY, BYMONTHDAY, BYMONTH, COUNT, UNTIL) that
     * starts at start; regenerate makes each occurrence follow the completion of the one before.
     */
    public static Recurrence toRecurrence(String rrule, long start, boolean regenerate) {
        java.util.Map<String, String> parts = new java.util.HashMap<>();
        for (String part : rrule.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                parts.put(part.substring(0, eq).toUpperCase(java.util.Locale.US), part.substring(eq + 1));
            }
        }
        java.util.Date startDate = new java.util.Date(start);
        int interval = parts.containsKey("INTERVAL") ? Integer.parseInt(parts.get("INTERVAL")) : 1;
        String freq = parts.get("FREQ");
        String byDay = parts.get("BYDAY");
        Recurrence recurrence;
        try {
            if ("DAILY".equals(freq)) {
                recurrence = regenerate ? new Recurrence.DailyRegenerationPattern(startDate, interval)
                        : new Recurrence.DailyPattern(startDate, interval);
            } else if ("WEEKLY".equals(freq)) {
                if (regenerate) {
                    recurrence = new Recurrence.WeeklyRegenerationPattern(startDate, interval);
                } else {
                    List<DayOfTheWeek> days = new ArrayList<>();
                    if (byDay != null) {
                        for (String day : byDay.split(",")) {
                            days.add(dayOf(day));
                        }
                    } else {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(startDate);
                        days.add(DayOfTheWeek.values()[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
                    }
                    recurrence = new Recurrence.WeeklyPattern(startDate, interval, days.toArray(new DayOfTheWeek[0]));
                }
            } else if ("MONTHLY".equals(freq)) {
                if (regenerate) {
                    recurrence = new Recurrence.MonthlyRegenerationPattern(startDate, interval);
                } else if (byDay != null) {
                    recurrence = new Recurrence.RelativeMonthlyPattern(startDate, interval, dayOf(byDay), weekOf(byDay));
                } else {
                    recurrence = new Recurrence.MonthlyPattern(startDate, interval, dayOfMonth(parts, startDate));
                }
            } else if ("YEARLY".equals(freq)) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(startDate);
                Month month = Month.values()[parts.containsKey("BYMONTH") ? Integer.parseInt(parts.get("BYMONTH")) - 1
                        : calendar.get(Calendar.MONTH)];
                if (regenerate) {
                    recurrence = new Recurrence.YearlyRegenerationPattern(startDate, interval);
                } else if (byDay != null) {
                    recurrence = new Recurrence.RelativeYearlyPattern(startDate, month, dayOf(byDay), weekOf(byDay));
                } else {
                    recurrence = new Recurrence.YearlyPattern(startDate, month, dayOfMonth(parts, startDate));
                }
            } else {
                return null;
            }
            if (parts.containsKey("COUNT")) {
                recurrence.setNumberOfOccurrences(Integer.parseInt(parts.get("COUNT")));
            } else if (parts.containsKey("UNTIL")) {
                recurrence.setEndDate(new java.util.Date(CollectionUtils.parseDateTime(parts.get("UNTIL"))));
            }
        } catch (Exception e) {
            FileLogger.logWarning(TAG, e);
            return null;
        }
        return recurrence;
    }

    /** The day of a BYDAY entry (its last two letters). */
    private static DayOfTheWeek dayOf(String byDay) {
        String day = byDay.split(",")[0];
        return DayOfTheWeek.values()[java.util.Arrays.asList(DAYS).indexOf(day.substring(day.length() - 2))];
    }

    /** The week of a BYDAY entry (-1 and 5 are the last week). */
    private static DayOfTheWeekIndex weekOf(String byDay) {
        String day = byDay.split(",")[0];
        String week = day.substring(0, day.length() - 2);
        int n = week.isEmpty() ? 1 : Integer.parseInt(week.replace("+", ""));
        return n < 0 || n >= 5 ? DayOfTheWeekIndex.Last : DayOfTheWeekIndex.values()[n - 1];
    }

    private static int dayOfMonth(java.util.Map<String, String> parts, java.util.Date start) {
        if (parts.containsKey("BYMONTHDAY")) {
            return Integer.parseInt(parts.get("BYMONTHDAY"));
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(start);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    // ---- The calendars of an account's calendar folders (the sync side's rows) ----

    /** The calendar provider's URI as the sync adapter of the account calls it. */
    private static Uri asSyncAdapter(Uri uri, String accountName) {
        return uri.buildUpon().appendQueryParameter("caller_is_syncadapter", "true")
                .appendQueryParameter("account_name", accountName)
                .appendQueryParameter("account_type", "com.zalrenex.maas360.exchange").build();
    }

    /** The id of the account's calendar of the folder, or -1. */
    private static long findCalendar(Context context, String accountName, String serverId) {
        Cursor c = context.getContentResolver().query(CalendarProviderUris.CalendarsTable.CONTENT_URI,
                new String[] {"_id"}, "account_name=? AND account_type=? AND _sync_id=?",
                new String[] {accountName, "com.zalrenex.maas360.exchange", serverId}, null);
        if (c == null) {
            return -1;
        }
        try {
            return c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            c.close();
        }
    }

    /**
     * Removes the calendar of a calendar folder the server no longer has, with its events.
     */
    public static void deleteCalendarEvents(Context context, String accountName, String serverId) {
        long calendarId = findCalendar(context, accountName, serverId);
        if (calendarId < 0) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(asSyncAdapter(CalendarProviderUris.EventsTable.CONTENT_URI, accountName), "calendar_id=?",
                new String[] {Long.toString(calendarId)});
        resolver.delete(asSyncAdapter(ContentUris.withAppendedId(CalendarProviderUris.CalendarsTable.CONTENT_URI,
                calendarId), accountName), null, null);
    }

    /**
     * Makes the calendar of a calendar folder of the account, unless it has one; the account's own
     * calendar folder is its primary calendar.
     */
    public static void createFolder(Context context, EmailAccount account, Mailbox2 mailbox, boolean isPrimary) {
        if (findCalendar(context, account.emailAddress, mailbox.serverId) >= 0) {
            return;
        }
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("account_name", account.emailAddress);
        values.put("account_type", "com.zalrenex.maas360.exchange");
        values.put("_sync_id", mailbox.serverId);
        values.put("name", mailbox.displayName);
        values.put("calendar_displayName", mailbox.displayName);
        values.put("calendar_access_level", accessLevel(mailbox.permissionFlags));
        values.put("sync_events", 1);
        values.put("visible", 1);
        values.put("calendar_timezone", java.util.TimeZone.getDefault().getID());
        values.put("ownerAccount", account.emailAddress);
        values.put("isPrimary", isPrimary ? 1 : 0);
        context.getContentResolver().insert(asSyncAdapter(CalendarProviderUris.CalendarsTable.CONTENT_URI,
                account.emailAddress), values);
    }

    /**
     * Renames the calendar of a calendar folder and gives it the access the folder's permissions allow.
     */
    public static void updateCalendarFolder(Context context, String accountName, String serverId, String name,
                                            int permissionFlags) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("name", name);
        values.put("calendar_displayName", name);
        values.put("calendar_access_level", accessLevel(permissionFlags));
        context.getContentResolver().update(asSyncAdapter(CalendarProviderUris.CalendarsTable.CONTENT_URI, accountName),
                values, "account_name=? AND account_type=? AND _sync_id=?",
                new String[] {accountName, "com.zalrenex.maas360.exchange", serverId});
    }

    /**
     * A folder without restrictions is the owner's (700), one with restrictions can be read (200), an
     * unreadable one gives no access (0).
     */
    private static int accessLevel(int permissionFlags) {
        if (!Mailbox2.isReadable(permissionFlags)) {
            return 0;
        }
        return permissionFlags == 0 ? 700 : 200;
    }

    // ---- EWS free/busy and responses in the calendar provider's values ----

    /** The availability of an EWS free/busy status (by ordinal: Free, Tentative, Busy, OOF, NoData). */
    public static int busyToAvailability(int busyStatus) {
        switch (busyStatus) {
            case 0:
                return CalendarContract.Events.AVAILABILITY_FREE;
            case 1:
                return CalendarContract.Events.AVAILABILITY_TENTATIVE;
            default:
                return CalendarContract.Events.AVAILABILITY_BUSY;
        }
    }

    /** The EWS free/busy status (its ordinal) of an availability: busy 2, free 0, tentative 1. */
    public static int availabilityToBusy(Integer availability) {
        if (availability == null) {
            return 2;
        }
        switch (availability) {
            case CalendarContract.Events.AVAILABILITY_FREE:
                return 0;
            case CalendarContract.Events.AVAILABILITY_TENTATIVE:
                return 1;
            default:
                return 2;
        }
    }

    /**
     * The attendee status of an EWS response (by ordinal: Unknown, Organizer, Tentative, Accept,
     * Decline, NoResponseReceived).
     */
    public static int responseToAttendeeStatus(int responseType) {
        switch (responseType) {
            case 1:
            case 3:
                return CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED;
            case 2:
                return CalendarContract.Attendees.ATTENDEE_STATUS_TENTATIVE;
            case 4:
                return CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED;
            case 5:
                return CalendarContract.Attendees.ATTENDEE_STATUS_INVITED;
            default:
                return CalendarContract.Attendees.ATTENDEE_STATUS_NONE;
        }
    }

    /** The attendee status a free/busy status implies: busy accepted, tentative tentative, else none. */
    public static int busyToAttendeeStatus(int busyStatus) {
        switch (busyStatus) {
            case 1:
                return CalendarContract.Attendees.ATTENDEE_STATUS_TENTATIVE;
            case 2:
            case 3:
                return CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED;
            default:
                return CalendarContract.Attendees.ATTENDEE_STATUS_NONE;
        }
    }

    /** An integer column as a flag: set when it holds a value other than 0. */
    public static boolean getBoolean(android.content.ContentValues values, String key) {
        Integer value = values.getAsInteger(key);
        return value != null && value != 0;
    }

    /** The UTC midnight of the day that starts at time in the zone (all-day events are kept in UTC). */
    public static long toUtcAllDay(long time, java.util.TimeZone zone) {
        return moveDay(time, zone, java.util.TimeZone.getTimeZone("UTC"));
    }

    /** The midnight in the zone of the day an all-day event's UTC time names. */
    public static long fromUtcAllDay(long time, java.util.TimeZone zone) {
        return moveDay(time, java.util.TimeZone.getTimeZone("UTC"), zone);
    }

    private static long moveDay(long time, java.util.TimeZone from, java.util.TimeZone to) {
        Calendar source = Calendar.getInstance(from);
        source.setTimeInMillis(time);
        Calendar target = Calendar.getInstance(to);
        target.clear();
        target.set(source.get(Calendar.YEAR), source.get(Calendar.MONTH), source.get(Calendar.DAY_OF_MONTH));
        return target.getTimeInMillis();
    }

    /**
     * A task date as ActiveSync writes it (e.g. 2010-02-04T15:30:00.000Z): the UTC time, or with
     * utc false the local wall-clock time in the same form.
     */
    public static String formatDate(Long time, boolean utc) {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                java.util.Locale.US);
        format.setTimeZone(utc ? java.util.TimeZone.getTimeZone("UTC") : java.util.TimeZone.getDefault());
        return format.format(new java.util.Date(time));
    }

    /**
     * The answer to an event's organizer (flag: the kind of answer, e.g. 128 declined), from the
     * account, about the event with the uid; null when the event has no organizer.
     */
    public static Account2.EmailMessage2 createResponse(Context context, android.content.Entity entity, int flag,
                                                        String uid, EmailAccount account) {
        android.content.ContentValues values = entity.getEntityValues();
        String organizer = values.getAsString("organizer");
        if (TextUtils.isEmpty(organizer)) {
            return null;
        }
        Account2.EmailMessage2 message = new Account2.EmailMessage2();
        message.accountKey = account.id;
        message.timeStamp = System.currentTimeMillis();
        message.subject = values.getAsString("title");
        message.fromList = account.emailAddress;
        message.toList = organizer;
        message.flags = flag;
        message.text = buildMessageText(context, entity, null);
        message.meetingInfo = new ICalBuilder.ICalBuilderEntry().put("UID", uid).toString();
        return message;
    }
}
