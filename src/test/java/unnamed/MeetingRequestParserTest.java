/*
 * Feeds hand-written iCalendar meeting requests through MeetingRequestParser and checks the packed
 * result, read back by key with ICalBuilder.getValue. request wraps an event's lines in a calendar
 * that carries the zone definition, and parser turns the text into a UTF-8 stream.
 * parseMeetingRequest is called before getRsvpMap and getSequence are read. The cases cover zone
 * offsets in summer and winter, all-day events, folded lines, escaped text, a quoted parameter and
 * a duration in weeks.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MeetingRequestParserTest {

    /** Outlook names its zone by a Windows name and defines it in a VTIMEZONE. */
    static final String ZONE = "BEGIN:VTIMEZONE\r\n"
            + "TZID:Pacific Standard Time\r\n"
            + "BEGIN:STANDARD\r\n"
            + "DTSTART:16010101T020000\r\n"
            + "TZOFFSETFROM:-0700\r\n"
            + "TZOFFSETTO:-0800\r\n"
            + "RRULE:FREQ=YEARLY;INTERVAL=1;BYDAY=1SU;BYMONTH=11\r\n"
            + "END:STANDARD\r\n"
            + "BEGIN:DAYLIGHT\r\n"
            + "DTSTART:16010101T020000\r\n"
            + "TZOFFSETFROM:-0800\r\n"
            + "TZOFFSETTO:-0700\r\n"
            + "RRULE:FREQ=YEARLY;INTERVAL=1;BYDAY=2SU;BYMONTH=3\r\n"
            + "END:DAYLIGHT\r\n"
            + "END:VTIMEZONE\r\n";

    /**
     * Every line ends in CRLF, and the event text passed in must end each of its own lines the
     * same way. ZONE sits before the event, so the TZID the event uses is already defined.
     */
    static String request(String event) {
        return "BEGIN:VCALENDAR\r\nMETHOD:REQUEST\r\nPRODID:Microsoft Exchange Server 2010\r\nVERSION:2.0\r\n"
                + ZONE + "BEGIN:VEVENT\r\n" + event + "END:VEVENT\r\nEND:VCALENDAR\r\n";
    }

    /**
     * The parser reads a stream, so the text is encoded as UTF-8 bytes first.
     */
    static MeetingRequestParser parser(String ics) {
        return new MeetingRequestParser(new ByteArrayInputStream(ics.getBytes(StandardCharsets.UTF_8)));
    }

    /** A meeting request becomes the packed meeting info: times in UTC, organizer, attendees, recurrence. */
    @Test
    public void meetingRequestIsParsedAndPacked() throws Exception {
        // The DTEND value is folded: the line break followed by a space is removed on unfolding,
        // which gives 20240710T113000. DESCRIPTION carries an escaped newline and an escaped
        // comma, and the second attendee's name is quoted because it holds a comma.
        MeetingRequestParser parser = parser(request(
                "ORGANIZER;CN=Ann Example:mailto:ann@example.com\r\n"
                + "ATTENDEE;ROLE=REQ-PARTICIPANT;PARTSTAT=NEEDS-ACTION;RSVP=TRUE;CN=Bob Example:mailto:bob@example.com\r\n"
                + "ATTENDEE;ROLE=OPT-PARTICIPANT;RSVP=FALSE;CN=\"Cy, Example\":mailto:cy@example.com\r\n"
                + "DESCRIPTION:Agenda:\\n1. numbers\\, 2. plans\r\n"
                + "RRULE:FREQ=WEEKLY;COUNT=4;BYDAY=WE\r\n"
                + "SUMMARY;LANGUAGE=en-US:Weekly sync\r\n"
                + "DTSTART;TZID=Pacific Standard Time:20240710T100000\r\n"
                + "DTEND;TZID=Pacific Standard Time:20240710T11\r\n"
                + " 3000\r\n"
                + "UID:040000008200E00074C5B7101A82E008\r\n"
                + "DTSTAMP:20240701T120000Z\r\n"
                + "LOCATION;LANGUAGE=en-US:Room 4\r\n"));

        // ICalBuilder wraps the parsed result so that each packed field can be read by its key.
        ICalBuilder info = new ICalBuilder(parser.parseMeetingRequest());

        // July falls under the DAYLIGHT rule (second Sunday of March to first Sunday of November),
        // offset -0700. So 10:00 local becomes 17:00 UTC, and the unfolded 11:30 becomes 18:30.
        assertEquals("2024-07-10T17:00:00.000Z", info.getValue("DTSTART"));
        assertEquals("2024-07-10T18:30:00.000Z", info.getValue("DTEND"));
        // A value already in UTC, marked by its trailing Z, keeps its time.
        assertEquals("2024-07-01T12:00:00.000Z", info.getValue("DTSTAMP"));
        assertEquals("Pacific Standard Time", info.getValue("TIMEZONE"));
        assertEquals(new ContactPair("ann@example.com", "Ann Example").toString(), info.getValue("ORGMAIL"));
        // Attendees are packed in order, each followed by a comma, the last one included. The
        // quoted name keeps its inner comma.
        assertEquals(new ContactPair("bob@example.com", "Bob Example") + "," + new ContactPair("cy@example.com", "Cy, Example") + ",",
                info.getValue("ATTMAILS"));
        assertEquals("FREQ=WEEKLY;COUNT=4;BYDAY=WE", info.getValue("RRULE"));
        assertEquals("Weekly sync", info.getValue("TITLE"));
        assertEquals("Room 4", info.getValue("LOC"));
        assertEquals("040000008200E00074C5B7101A82E008", info.getValue("UID"));
        // A timed start leaves ALLDAY unset rather than setting it to a false value.
        assertNull(info.getValue("ALLDAY"));
        // The RSVP flags are kept per attendee address: TRUE for Bob, FALSE for Cy.
        assertEquals(Boolean.TRUE, parser.getRsvpMap().get("bob@example.com"));
        assertEquals(Boolean.FALSE, parser.getRsvpMap().get("cy@example.com"));
        // getSequence yields the DESCRIPTION text with \n turned into a newline and \, into a
        // comma.
        assertEquals("Agenda:\n1. numbers, 2. plans", parser.getSequence());
    }

    /** The zone's own rules decide the offset: the same local time is an hour later in UTC in winter. */
    @Test
    public void winterTimeUsesTheStandardOffset() throws Exception {
        ICalBuilder info = new ICalBuilder(parser(request(
                "DTSTART;TZID=Pacific Standard Time:20240110T100000\r\n"
                + "DTEND;TZID=Pacific Standard Time:20240110T110000\r\n"
                + "UID:winter\r\n")).parseMeetingRequest());

        // January falls under the STANDARD rule, offset -0800, so 10:00 local becomes 18:00 UTC,
        // an hour later than in July.
        assertEquals("2024-01-10T18:00:00.000Z", info.getValue("DTSTART"));
        assertEquals("2024-01-10T19:00:00.000Z", info.getValue("DTEND"));
    }

    /** A date-only start marks the event all-day and, without DTEND, it lasts that one day. */
    @Test
    public void allDayEventEndsNextDay() throws Exception {
        ICalBuilder info = new ICalBuilder(parser(request(
                "DTSTART;VALUE=DATE:20240315\r\n"
                + "SUMMARY:Offsite\r\n"
                + "UID:allday\r\n")).parseMeetingRequest());

        assertEquals("1", info.getValue("ALLDAY"));
        assertEquals("2024-03-15T00:00:00.000Z", info.getValue("DTSTART"));
        // There is no DTEND, so the end is set one day after the date-only start, at midnight UTC.
        assertEquals("2024-03-16T00:00:00.000Z", info.getValue("DTEND"));
        // With no ATTENDEE lines, ATTMAILS is absent, not an empty string.
        assertTrue(info.getValue("ATTMAILS") == null);
    }

    /** A duration of weeks and days keeps its days and time when packed. */
    @Test
    public void durationOfWeeksAndDaysKeepsAllItsParts() throws Exception {
        ICalBuilder info = new ICalBuilder(parser(request(
                "DTSTART:20240310T090000Z\r\n"
                + "DURATION:P1W2DT3H\r\n"
                + "UID:long\r\n")).parseMeetingRequest());

        // P1W2DT3H is 7 + 2 = 9 days plus 3 hours, packed without the week unit as P9DT3H.
        assertEquals("P9DT3H", info.getValue("DURATION"));
    }
}
