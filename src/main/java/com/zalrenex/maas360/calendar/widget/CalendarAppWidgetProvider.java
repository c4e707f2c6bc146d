/*
 * Builds and pushes the calendar widget's view. loadAgenda merges the visible calendars' instances
 * and the unanswered invites into one MatrixCursor shaped by AGENDA_COLUMNS.
 * CalendarAppWidgetModel reads that cursor into day headers, event infos and the agenda entries
 * that order them, and update turns each entry into a row. onReceive sends the app's refresh
 * broadcast and PROVIDER_CHANGED to onUpdate for every widget id of this provider. When widgets
 * are not allowed, update sets only the blocked title and no click intent.
 */
package com.zalrenex.maas360.calendar.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.RemoteViews;

import com.zalrenex.maas360.android.pim.R;

import java.util.List;

import unnamed.AvailabilityUtils;
import unnamed.CalendarProviderUris;
import unnamed.FileLogger;
import unnamed.SyncOptions;
import unnamed.UnacceptedInviteLoader;

/**
 * The calendar widget: the agenda of the coming seven days, the events of the visible calendars
 * together with the invites not answered yet, as {@link CalendarAppWidgetModel} lays them out. A
 * tap opens the calendar. The widgets are drawn again every half hour, on the app's refresh
 * broadcast and when the calendar provider's events change (PROVIDER_CHANGED).
 */
public class CalendarAppWidgetProvider extends AppWidgetProvider {

	public static final String TAG = "CalendarAppWidgetProvider";
	public static final String ACTION_REFRESH_WIDGETS = "com.zalrenex.maas360.widgets.ACTION_REFRESH_WIDGETS";

	// The order loadEvents reads the columns in; eventType is 0 for an event, 1 for an invite.
	public static final String[] EVENT_PROJECTION = new String[] {"allDay", "begin", "end", "title",
			"eventLocation", "event_id", "startDay", "endDay", "startMinute", "endMinute", "displayColor",
			"selfAttendeeStatus"};
	/**
	 * The first twelve columns match EVENT_PROJECTION index by index, so loadAgenda copies
	 * calendar rows by position; calendar instances put 0 in messageId, mailboxId and accountId.
	 */
	public static final String[] AGENDA_COLUMNS = new String[] {"allDay", "begin", "end", "title",
			"eventLocation", "event_id", "startDay", "endDay", "startMinute", "endMinute", "displayColor",
			"selfAttendeeStatus", "messageId", "mailboxId", "accountId", "eventType"};

	@Override
	public void onReceive(Context context, Intent intent) {
		// Both actions redraw every widget of this provider; the return keeps these intents from
		// reaching super.onReceive.
		if (ACTION_REFRESH_WIDGETS.equals(intent.getAction())
				|| Intent.ACTION_PROVIDER_CHANGED.equals(intent.getAction())) {
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, CalendarAppWidgetProvider.class)));
			return;
		}
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			update(context, manager, appWidgetId);
		}
	}

	public static void update(Context context, AppWidgetManager manager, int appWidgetId) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.calendar_widget);
		// Clears the event list container, so its rows come only from this pass.
		views.removeAllViews(R.id.calendar_widget_events);
		if (!SyncOptions.areWidgetsAllowed(context)) {
			views.setTextViewText(R.id.calendar_widget_title, context.getString(R.string.widgets_blocked));
		} else {
			String timeZone = AvailabilityUtils.getTimeZone(context, null);
			CalendarAppWidgetModel model = new CalendarAppWidgetModel(context, timeZone);
			Cursor cursor = loadAgenda(context, model, timeZone);
			// The finally closes the cursor even when loadEvents throws.
			try {
				model.loadEvents(cursor, timeZone);
			} finally {
				cursor.close();
			}
			// Today heads the list: the first day of the agenda has no day header of its own.
			views.setTextViewText(R.id.calendar_widget_title, DateUtils.formatDateTime(context, model.now,
					DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE));
			// An empty agenda still gets one row, the no-events text, with its location hidden.
			if (model.agendaEntries.isEmpty()) {
				RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.calendar_widget_row);
				row.setTextViewText(R.id.calendar_widget_row_title, context.getString(R.string.no_events));
				row.setViewVisibility(R.id.calendar_widget_row_where, View.GONE);
				views.addView(R.id.calendar_widget_events, row);
			}
			for (CalendarAppWidgetModel.AgendaEntry entry : model.agendaEntries) {
				RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.calendar_widget_row);
				// Type 0 is a day header, and position indexes dayHeaders; any other type is an
				// event, and position indexes eventInfos.
				if (entry.type == 0) {
					row.setTextViewText(R.id.calendar_widget_row_title, model.dayHeaders.get(entry.position).label);
					row.setViewVisibility(R.id.calendar_widget_row_where, View.GONE);
				} else {
					CalendarAppWidgetModel.EventInfo event = model.eventInfos.get(entry.position);
					row.setTextViewText(R.id.calendar_widget_row_when, event.when);
					row.setTextViewText(R.id.calendar_widget_row_title, event.title);
					row.setTextViewText(R.id.calendar_widget_row_where, event.where);
					row.setViewVisibility(R.id.calendar_widget_row_where, event.visibWhere);
				}
				views.addView(R.id.calendar_widget_events, row);
			}
			Intent open = new Intent(Intent.ACTION_MAIN);
			open.addCategory("com.zalrenex.maas360.android.APP_CALENDAR");
			open.setPackage(context.getPackageName());
			open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Using appWidgetId as the request code gives each widget its own PendingIntent;
			// FLAG_UPDATE_CURRENT replaces that widget's extras in place.
			views.setOnClickPendingIntent(R.id.calendar_widget, PendingIntent.getActivity(context, appWidgetId, open,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		FileLogger.logDebug(TAG, "Updating widget " + appWidgetId);
		// The blocked case also goes through here, so a blocked widget shows the blocked title and
		// no event rows.
		manager.updateAppWidget(appWidgetId, views);
	}

	/**
	 * The instances of the visible calendars in the model's days, then the invites not answered
	 * yet in those days.
	 */
	public static Cursor loadAgenda(Context context, CalendarAppWidgetModel model, String timeZone) {
		Time time = new Time(timeZone);
		// setJulianDay returns the start of that day in millis, and end is the start of the day
		// after endJulianDay, so the last day is covered whole. For example, days 100 to 106 give
		// a range from the start of day 100 to the start of day 107.
		long begin = time.setJulianDay(model.startJulianDay);
		long end = time.setJulianDay(model.endJulianDay + 1);
		MatrixCursor agenda = new MatrixCursor(AGENDA_COLUMNS);
		Cursor c = context.getContentResolver().query(CalendarProviderUris.InstancesTable.buildUri(begin, end),
				EVENT_PROJECTION, "visible=?", new String[] {"1"}, null);
		if (c != null) {
			try {
				while (c.moveToNext()) {
					// The getter indexes follow EVENT_PROJECTION's order, and the four trailing
					// zeros mark the row as a calendar instance.
					agenda.addRow(new Object[] {c.getInt(0), c.getLong(1), c.getLong(2), c.getString(3),
							c.getString(4), c.getLong(5), c.getInt(6), c.getInt(7), c.getInt(8), c.getInt(9),
							c.getInt(10), c.getInt(11), 0, 0, 0, 0});
				}
			} finally {
				c.close();
			}
		}
		List<UnacceptedInviteLoader.UnacceptedInviteInstance> invites =
				UnacceptedInviteLoader.loadUnacceptedInvites(context, begin, end, null, -1);
		for (UnacceptedInviteLoader.UnacceptedInviteInstance invite : invites) {
			time.set(invite.startTime);
			// time.set moves time to the instant so that gmtoff is the offset in effect then; a
			// daylight-saving change inside the range still yields the right Julian day.
			int startDay = Time.getJulianDay(invite.startTime, time.gmtoff);
			time.set(invite.endTime);
			int endDay = Time.getJulianDay(invite.endTime, time.gmtoff);
			// allDay is the string "1" for an all-day invite, and any other value, null included,
			// gives 0. Invites carry 0 for event_id, the minutes and selfAttendeeStatus, and end
			// with their message, mailbox and account ids and eventType 1.
			agenda.addRow(new Object[] {"1".equals(invite.allDay) ? 1 : 0, invite.startTime, invite.endTime,
					invite.title, invite.location, 0, startDay, endDay, 0, 0, invite.displayColor, 0,
					invite.messageId, invite.mailboxId, invite.accountId, 1});
		}
		return agenda;
	}
}
