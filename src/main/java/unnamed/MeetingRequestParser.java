/*
 * Reads an iCalendar stream and turns its VEVENT into a flat string of keyed meeting fields.
 * parseMeetingRequest parses the stream, requires a VCALENDAR root holding a VEVENT, and hands the
 * event to buildMeetingInfo. That method copies organizer, dates, location, uid, title, recurrence
 * and attendees into an ICalBuilderEntry, reshaping dates with toIsoDate. As a side effect it
 * fills rsvpMap and sequence, so getRsvpMap and getSequence only hold data after a parse; rsvpMap
 * is never cleared, so entries build up over repeated calls.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.AbstractCollection;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class MeetingRequestParser {
	public static final String TAG = "xI";
	public final InputStream stream;
	/**
	 * Maps attendee mail to that attendee's RSVP flag; a repeated mail overwrites the earlier
	 * flag.
	 */
	public HashMap<String,Boolean> rsvpMap = new HashMap<String,Boolean>();
	/**
	 * Set from the event's DESCRIPTION text; null until an event with a description has been
	 * parsed.
	 */
	public String sequence;
	
	public MeetingRequestParser(InputStream stream) {
		this.stream = stream;
	}
	
	/**
	 * format an iso date string to a fully qualified date 
	 * @param date string 20081024T190000Z
	 * @return date formatted as 2008-10-24T19:00:00.000Z
	 */
	public final String toIsoDate(String date) {
		FileLogger.logDebug(TAG,"formatDate: "+date);
		StringBuffer sb = new StringBuffer();
		// Null input, or input already containing '-', yields an empty string. Otherwise the input
		// needs at least 8 characters, or 15 when it contains 'T'. Trace: "20081024T190000Z" gives
		// "2008-10-24", then characters 9 to 14 "190000" give "T19:00:00.000Z". Date-only
		// "20081024" gets "T00:00:00.000Z".
		if (null != date && date.indexOf("-") == -1) {
			sb.append(date.substring(0, 4));
			sb.append("-");
			sb.append(date.substring(4, 6));
			sb.append("-");
			sb.append(date.substring(6, 8));
			// The time digits are always read from positions 9 to 15 wherever the 'T' sits, and
			// any zone suffix becomes a literal ".000Z".
			if (date.indexOf("T") != -1) {
				sb.append("T");
				sb.append(date.substring(9, 11));
				sb.append(":");
				sb.append(date.substring(11, 13));
				sb.append(":");
				sb.append(date.substring(13, 15));
				sb.append(".000Z");
			} else {
				sb.append("T00:00:00.000Z");
			}
		}
		return sb.toString();
	}

	public Map<String, Boolean> getRsvpMap() {
		return rsvpMap;
	}
	
	public String getSequence() {
		return this.sequence;
	}
	
	/**
	 * parse the meeting request read from the stream 
	 * @return meeting info as string
	 * @throws IcsParseException
	 * @throws IOException 
	 */
	public String parseMeetingRequest() throws IOException,
			IcsParseException {
		// here the Calendar is the top level entry
		// VCALENDAR is the top level property

		CalendarParser parser = new CalendarParser();
		ICalendar ical = parser.parse(stream);

		if (ical.getRootName() == PropertyName.VCALENDAR) {
			FileLogger.logDebug(TAG, "parsing meeting request");
			VEvent event = (VEvent) ical.getComponent("VEVENT");
			// A calendar without an event is rejected rather than producing an empty info string.
			if (null == event) {
				throw new IcsParseException(TAG+": no VEVENT component", 0);
			}
			String meetingInfo = buildMeetingInfo(event);
			FileLogger.logDebug(TAG, "meeting info is: "+meetingInfo);
			return meetingInfo; 
		} else {
			throw new IcsParseException(TAG+": we don't handle: "
					+ ical.getRootName().getName(), 0);
		}
	}

	/**
	 * 
	 * @param props vevent 
	 * @return meeting info as string
	 */
	public final String buildMeetingInfo(VEvent props) {
		// build meeting info
		ICalBuilder.ICalBuilderEntry em = new ICalBuilder.ICalBuilderEntry();

		// ORGMAIL
		OrganizerProperty org = props.getOrganizer();
		// The mail is the URI's scheme-specific part, so "mailto:a@b" gives "a@b". A missing URI
		// or CN leaves that half of the ContactPair null.
		if (null != org) {
			String orgMail = null;
			if (null != org.getUri()) 
				orgMail = org.getUri().getSchemeSpecificPart();
			String orgName = null;
			Parameter name = org.getParameter("CN");
			if (null != name) 
				orgName = name.getValue();
			em.put("ORGMAIL",new ContactPair(orgMail,orgName).toString());
		}

		// datum ISO
		// TIMEZONE
		PropertyBase date = props.getStart();
		if (null != date) {
			// All-day is detected by searching the text form of the parameter list, so this
			// depends on how that list prints VALUE=DATE.
			if (date.getParameters().toString().indexOf("VALUE=DATE") != -1) {
				em.put("ALLDAY", "1"); 
			}
			// The property is switched to UTC before its value is read and reshaped; DTSTAMP and
			// DTEND keep the same order.
			date.setUtc(true);
			em.put("DTSTART", toIsoDate(date.getValue()));
			TimeZone tz = date.getTimeZone();
			if (null != tz) {
				em.put("TIMEZONE",tz.getID());
			}
		}
		// DTSTAMP
		PropertyBase ts = props.getDateTimeStamp();
		if (null != ts) {
			ts.setUtc(true);
			em.put("DTSTAMP", toIsoDate(ts.getValue()));
		}
		// DTEND
		PropertyBase end = props.getEnd();
		if (null != end) {
			end.setUtc(true);
			em.put("DTEND", toIsoDate(end.getValue()));
		}
		// DURATION
		DurationProperty duration = props.getDurationProperty();
		if (null != duration)
			em.put("DURATION", duration.getValue());
		// LOCATION
		LocationProperty loc = props.getLocation();
		if (null != loc)
			em.put("LOC", loc.getValue());
		// UID
		UidProperty uid = props.getUid();
		if (null != uid)
			em.put("UID", uid.getValue());
		
		// SUMMARY
		SummaryProperty summary = props.getSummary();
		if (null != summary)
			em.put("TITLE", summary.getValue());
		
		// RRULE
		RecurrenceRuleProperty rrule = (RecurrenceRuleProperty) props.getProperty("RRULE");
		if (null != rrule)
			em.put("RRULE", rrule.getValue());
		
		// check for all day
		// X-MICROSOFT-CDO-ALLDAYEVENT
		AllDayEventProperty add = (AllDayEventProperty) props.getProperty("X-MICROSOFT-CDO-ALLDAYEVENT");
		// This is a second route to ALLDAY: "true" in any case, or "1", sets it. A false value
		// never removes an ALLDAY already set from VALUE=DATE above.
		if (null != add) {
			String value = add.getValue();
			FileLogger.logDebug(TAG,"all day event value is: "+value);
			if ("true".equalsIgnoreCase(value) || "1".equals(value))
				em.put("ALLDAY", "1");
		}
		
		// ATTMAILS
		@SuppressWarnings("unchecked")
		AbstractCollection<Attendee> attendees = props.getPropertiesByName("ATTENDEE");
		StringBuilder sb = new StringBuilder();
		String mail;
		String name;
		// Attendees without a URI are skipped. RSVP is recorded only for a non-null mail, but the
		// ContactPair is appended either way.
		for (Attendee attendee : attendees) {
			URI attUri = attendee.getUri();
			if (null != attUri) {
				mail = attUri.getSchemeSpecificPart();
				if (null != mail) {
					RsvpProperty rsvp = (RsvpProperty) attendee.getParameter("RSVP");
					if (null != rsvp)
						rsvpMap.put(mail, rsvp.getBooleanValue());
				}
				name = null;
				Parameter att = attendee.getParameter("CN");
				if (null != att) 
					name = att.getValue();
				sb.append(new ContactPair(mail,name).toString());
				// Every entry, the last one included, is followed by a comma, so ATTMAILS ends
				// with ','.
				sb.append(",");
			}
		}
		// ATTMAILS is left out when no attendee had a URI.
		if (!sb.toString().isEmpty()) 
			em.put("ATTMAILS", sb.toString());
		
		DescriptionProperty description = props.getDescriptionProperty();
		// When the event has no description, sequence keeps the value from an earlier call.
		if (null != description)
			sequence = description.getValue();
		
		return em.toString();
	}
}
