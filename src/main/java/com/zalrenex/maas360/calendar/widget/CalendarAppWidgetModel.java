/*
 * Builds the seven-day agenda that a calendar widget shows, from a cursor of event rows. The
 * constructor fixes the window as today plus six days in the given zone. loadEvents then turns
 * each row that has not yet ended into an EventInfo through makeEventInfo and files it under every
 * day it covers inside the window. It then flattens those per-day lists into agendaEntries,
 * putting a DayHeader from makeDayHeader before each day but the first. makeEventInfo reads
 * differentTimeZone and timeZoneName, which loadEvents sets before its first call.
 */
package com.zalrenex.maas360.calendar.widget;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import com.zalrenex.maas360.android.pim.R;

import unnamed.AvailabilityUtils;

/**
 * The three public lists are filled only by loadEvents, and agendaEntries refers into the other
 * two by index, so each EventInfo or DayHeader must be added before any entry that points at it.
 */
public class CalendarAppWidgetModel {
	// ArrayList of EventInfos for the collection view
	public final List<EventInfo> eventInfos;
	// Flattened sequence of agenda entries in the corresponding positions in
	// the ListView
	public final List<AgendaEntry> agendaEntries;
	// Sequence of day header objects, indexed by the position field in
	// AgendaEntry
	public final List<DayHeader> dayHeaders;

	/**
	 * Box for storing information for a single event.
	 */
	public static class EventInfo {
		// Texts shown for the event and the visibility of their views
		public int visibWhen;
		/**
		 * Formatted time range built by makeEventInfo; for timed events it may end with the short
		 * zone name.
		 */
		public String when;

		public int visibWhere;
		public String where;

		public int visibTitle;
		public String title;

		/**
		 * Copied unchanged from cursor column 11.
		 */
		public int selfAttendeeStatus;

		public long id;
		public long start;
		public long end;
		public boolean allDay;

		public int color;

		/**
		 * These three ids come straight from cursor columns 12, 13 and 14.
		 */
		public long messageId;
		public long mailboxId;
		public long accountId;

		public int eventType;

		/**
		 * All three text views start hidden; makeEventInfo always shows when and title, and shows
		 * where only when it has text.
		 */
		public EventInfo() {
			visibWhen = View.GONE;
			visibWhere = View.GONE;
			visibTitle = View.GONE;
		}

		/**
		 * Compares every field, comparing the strings in a null-safe way, so two infos are equal
		 * only if all their text, visibility and ids match; it uses the same fields as hashCode.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			EventInfo other = (EventInfo) obj;
			if (accountId != other.accountId)
				return false;
			if (allDay != other.allDay)
				return false;
			if (color != other.color)
				return false;
			if (end != other.end)
				return false;
			if (id != other.id)
				return false;
			if (mailboxId != other.mailboxId)
				return false;
			if (messageId != other.messageId)
				return false;
			if (eventType != other.eventType)
				return false;
			if (selfAttendeeStatus != other.selfAttendeeStatus)
				return false;
			if (start != other.start)
				return false;
			if (title == null) {
				if (other.title != null)
					return false;
			} else if (!title.equals(other.title))
				return false;
			if (visibTitle != other.visibTitle)
				return false;
			if (visibWhen != other.visibWhen)
				return false;
			if (visibWhere != other.visibWhere)
				return false;
			if (when == null) {
				if (other.when != null)
					return false;
			} else if (!when.equals(other.when))
				return false;
			if (where == null) {
				if (other.where != null)
					return false;
			} else if (!where.equals(other.where))
				return false;
			return true;
		}

		/**
		 * Mixes each field with the multiplier 31; each long is folded to an int by XOR of its
		 * high and low halves, and the boolean adds 1231 or 1237.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ (int) (accountId ^ (accountId >>> 32));
			result = prime * result + (allDay ? 1231 : 1237);
			result = prime * result + color;
			result = prime * result + (int) (end ^ (end >>> 32));
			result = prime * result + (int) (id ^ (id >>> 32));
			result = prime * result
					+ (int) (mailboxId ^ (mailboxId >>> 32));
			result = prime * result
					+ (int) (messageId ^ (messageId >>> 32));
			result = prime * result + eventType;
			result = prime * result + selfAttendeeStatus;
			result = prime * result + (int) (start ^ (start >>> 32));
			result = prime * result
					+ ((title == null) ? 0 : title.hashCode());
			result = prime * result + visibTitle;
			result = prime * result + visibWhen;
			result = prime * result + visibWhere;
			result = prime * result + ((when == null) ? 0 : when.hashCode());
			result = prime * result + ((where == null) ? 0 : where.hashCode());
			return result;
		}

		@Override
		public String toString() {
			return "EventInfo [visibWhen=" + visibWhen + ", when=" + when
					+ ", visibWhere=" + visibWhere + ", where=" + where
					+ ", visibTitle=" + visibTitle + ", title=" + title
					+ ", selfAttendeeStatus=" + selfAttendeeStatus + ", id="
					+ id + ", start=" + start + ", end=" + end + ", allDay="
					+ allDay + ", color=" + color + ", messageId=" + messageId
					+ ", mailboxId=" + mailboxId + ", accountId=" + accountId
					+ ", eventType=" + eventType + "]";
		}

	}

	/**
	 * Label for one Julian day in the agenda; equality and hash use both the label and the day.
	 */
	public static class DayHeader {
		public final int julianDay;
		public final String label;

		public DayHeader(final int jDay, final String strDay) {
			julianDay = jDay;
			label = strDay;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			DayHeader other = (DayHeader) obj;
			if (label == null) {
				if (other.label != null)
					return false;
			} else if (!label.equals(other.label))
				return false;
			if (julianDay != other.julianDay)
				return false;
			return true;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((label == null) ? 0 : label.hashCode());
			result = prime * result + julianDay;
			return result;
		}

		/**
		 * Returns only the label, so a header prints as its formatted day text.
		 */
		@Override
		public String toString() {
			return label;
		}
	}

	public static class AgendaEntry {
		// 1 for an event entry, 0 for a day header entry
		public final int type;
		// Position in eventInfos for events, or in dayHeaders for day headers
		public final int position;

		public AgendaEntry(final int type, final int position) {
			this.type = type;
			this.position = position;
		}
	}

	/**
	 * Julian day of now in the zone given to the constructor; endJulianDay is six more, so the
	 * window holds seven days inclusive, matching the seven buckets in loadEvents.
	 */
	public final int startJulianDay;
	public final int endJulianDay;
	/**
	 * Captured once when the model is built, used both to find today and to drop events that have
	 * already ended.
	 */
	public final long now = System.currentTimeMillis();
	/**
	 * Set only when loadEvents finds the zone differs from the device zone; otherwise it stays
	 * null.
	 */
	public String timeZoneName;
	public boolean differentTimeZone;
	public final Context context;

	public CalendarAppWidgetModel(final Context context,
			final String timeZoneId) {
		// The zone's gmtoff shifts now before it is turned into a Julian day, so today is the date
		// in that zone, not in UTC; if that gives 2460000 the window runs to 2460006.
		Time today = new Time(timeZoneId);
		today.setToNow();
		startJulianDay = Time.getJulianDay(now, today.gmtoff);
		endJulianDay = startJulianDay + 6;
		eventInfos = new ArrayList<CalendarAppWidgetModel.EventInfo>(50);
		agendaEntries = new ArrayList<CalendarAppWidgetModel.AgendaEntry>(50);
		dayHeaders = new ArrayList<CalendarAppWidgetModel.DayHeader>(8);
		this.context = context;

	}

	/**
	 * Expects fixed column positions (0–7 and 10–15; 8 and 9 are not read). It appends to the
	 * lists without clearing them, so each call adds to what earlier calls left.
	 */
	public void loadEvents(final Cursor cursor, final String timeZone) {
		Time timezoneTime = new Time(timeZone);

		// Bucket i holds the entries for Julian day startJulianDay + i.
		List<LinkedList<AgendaEntry>> days = new ArrayList<LinkedList<AgendaEntry>>(7);
		for (int i = 0; i < 7; i++) {
			LinkedList<AgendaEntry> q = new LinkedList<CalendarAppWidgetModel.AgendaEntry>();
			days.add(q);
		}

		timezoneTime.setToNow();
		// Chooses the daylight or standard short zone name used below.
		boolean isDst = timezoneTime.isDst != 0;

		// When the widget zone is not the device zone, each timed event's text gets the zone's
		// short name appended.
		differentTimeZone = !TextUtils.equals(timeZone,
				Time.getCurrentTimezone());
		if (differentTimeZone) {
			timeZoneName = TimeZone.getTimeZone(timeZone).getDisplayName(isDst,
					TimeZone.SHORT);
		}

		// Rewinds so the loop starts at the first row whatever position the cursor was left at.
		cursor.moveToPosition(-1);

		// Fetched once before the loop and used as the source zone for every all-day conversion.
		String zoneToConvertAllDayFrom = AvailabilityUtils.getTimeZone(context, null);

		while (cursor.moveToNext()) {
			cursor.getPosition();

			long eventId = cursor.getLong(5);
			boolean allDay = cursor.getInt(0) != 0;
			long start = cursor.getLong(1);
			long end = cursor.getLong(2);
			String title = cursor.getString(3);
			String where = cursor.getString(4);
			int startDay = cursor.getInt(6);
			int endDay = cursor.getInt(7);
			int color = cursor.getInt(10);
			int selfAttendeeStatus = cursor.getInt(11);
			long messageId = cursor.getLong(12);
			long mailboxId = cursor.getLong(13);
			long accountId = cursor.getLong(14);
			int eventType = cursor.getInt(15);

			// All-day times are converted before the end is compared with now, so the check uses
			// converted times.
			if (allDay) {
				start = AvailabilityUtils.convertAllDayTime(timezoneTime, start, zoneToConvertAllDayFrom);
				end = AvailabilityUtils.convertAllDayTime(timezoneTime, end, zoneToConvertAllDayFrom);
			}
			// An event that ended before now is skipped entirely; one ending exactly at now is
			// kept.
			if (end < now) {
				continue;
			}

			// Position the new EventInfo will take, stored in each AgendaEntry that points to it.
			int index = eventInfos.size();
			eventInfos.add(makeEventInfo(eventId, allDay, start, end, startDay,
					endDay, title, where, color, selfAttendeeStatus, messageId,
					mailboxId, accountId, eventType));

			// Add the entry or entries to each applicable day. If this is an
			// event the range is clipped to only those days included in the
			// week
			int dayStart = Math.max(startDay, startJulianDay);
			// Clips to the window: an event from startJulianDay-2 to startJulianDay+1 yields
			// entries in buckets 0 and 1 only. An event wholly after endJulianDay gets no entries,
			// yet its EventInfo is still added above.
			int dayEnd = Math.min(endDay, endJulianDay);
			for (int idx = dayStart; idx <= dayEnd; idx++) {
				int offset = idx - startJulianDay;
				AgendaEntry entry = new AgendaEntry(1, index);
				// addFirst puts all-day events ahead of timed ones, and places later all-day rows
				// before earlier ones within a day.
				if (allDay) {
					// Add all day events to the head of the queue.
					days.get(offset).addFirst(entry);
				} else {
					days.get(offset).add(entry);
				}
			}
		}

		// Flatten each per-day list together to form the final agenda
		// buffer, stopping once enough entries have been collected
		int limit = 20;
		// The limit is checked only after a whole day has been added, so a day is never split and
		// the total can pass 20: days of 15 and 8 events give 23 entries and then stop.
		int idx = startJulianDay; // index in days
		for (LinkedList<AgendaEntry> q : days) {
			if (!q.isEmpty()) {
				// Only today's bucket goes without a header; if today is empty, the first day
				// shown still gets one.
				if (idx != startJulianDay) {
					// Append a DayHeader before each new day (separator between
					// days of events), except of the first day
					DayHeader dh = makeDayHeader(idx, timezoneTime);
					// Index the header's AgendaEntry points to in dayHeaders.
					int position = dayHeaders.size();
					dayHeaders.add(dh);
					agendaEntries.add(new AgendaEntry(0, position));
				}
				agendaEntries.addAll(q);
				limit -= q.size();
			}

			// next day
			idx++;

			if (limit <= 0) {
				break;
			}
		}
	}

	/**
	 * Mutates temp by setting it to the given Julian day and uses the returned millis as the date.
	 * The day right after startJulianDay gets the tomorrow string around its date; other days show
	 * weekday and date.
	 */
	public final DayHeader makeDayHeader(final int index, final Time temp) {
		long date = temp.setJulianDay(index);

		String day;
		if (index == startJulianDay + 1) {
			day = context.getString(R.string.agenda_tomorrow,
					AvailabilityUtils.formatDateRange(context, date, date,
							DateUtils.FORMAT_ABBREV_ALL
									| DateUtils.FORMAT_SHOW_DATE).toString());
		} else {
			day = AvailabilityUtils.formatDateRange(context, date, date,
					DateUtils.FORMAT_ABBREV_ALL
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_SHOW_WEEKDAY);
		}

		return new DayHeader(index, day);
	}

	/**
	 * Reads differentTimeZone and timeZoneName, so it relies on loadEvents having set them first.
	 */
	public final EventInfo makeEventInfo(final long itemId, final boolean allDay,
			final long start, final long end, final int startDay,
			final int endDay, final String title, final String where,
			final int color, final int selfAttendeeStatus,
			final long messageId, final long mailboxId, final long accountId,
			final int eventType) {

		EventInfo e = new EventInfo();

		StringBuilder sb = new StringBuilder();
		// All-day ranges show dates only, with no times and no zone suffix.
		if (allDay) {
			sb.append(AvailabilityUtils.formatDateRange(context, start,
					end, DateUtils.FORMAT_ABBREV_ALL
							| DateUtils.FORMAT_SHOW_DATE));
		} else {
			// Show the date only if the event spans more than one day
			int flags = DateUtils.FORMAT_ABBREV_ALL
					| DateUtils.FORMAT_SHOW_TIME;
			if (DateFormat.is24HourFormat(context)) {
				flags |= DateUtils.FORMAT_24HOUR;
			}
			// A timed event that crosses midnight also shows dates, for example a range from 22:00
			// one day to 02:00 the next.
			if (endDay > startDay) {
				flags |= DateUtils.FORMAT_SHOW_DATE;
			}
			
			sb.append(AvailabilityUtils.formatDateRange(context, start, end, flags));
			// Appended only for timed events.
			if (differentTimeZone) {
				sb.append(" ").append(timeZoneName);
			}
		}

		e.id = itemId;
		e.messageId = messageId;
		e.mailboxId = mailboxId;
		e.accountId = accountId;
		e.start = start;
		e.end = end;
		e.allDay = allDay;

		e.when = sb.toString();
		e.visibWhen = View.VISIBLE;

		e.color = color;
		e.selfAttendeeStatus = selfAttendeeStatus;
		e.eventType = eventType;
		// Use a placeholder title when the event has none
		if (TextUtils.isEmpty(title)) {
			e.title = context.getString(R.string.no_title_label);
		} else {
			e.title = title;
		}
		e.visibTitle = View.VISIBLE;

		// An empty or null location leaves where as null and its view hidden.
		if (!TextUtils.isEmpty(where)) {
			e.visibWhere = View.VISIBLE;
			e.where = where;
		} else {
			e.visibWhere = View.GONE;
		}

		return e;

	}

	/**
	 * Lists only the event infos, not the headers or entries.
	 */
	@Override
	public String toString() {
		return "\nCalendarAppWidgetModel [eventInfos=" + eventInfos + "]";
	}

}
