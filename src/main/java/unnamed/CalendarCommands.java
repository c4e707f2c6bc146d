/*
 * Turns parsed assistant voice commands into calendar replies and opens calendar screens for the
 * actions those replies offer. Each of the three command handlers (find, availability, schedule)
 * reads the first intent of a Command and keeps only params whose score reaches that intent's
 * threshold. It then fills in a default time window and either queries local events, queries the
 * free/busy service, or proposes a new event. The result is wrapped in an AppResponse with list
 * items and buttons and encoded with AssistantResponses.encodeLegacyResponse. Button and item
 * extras carry the subject, a packed attendee string and start/end millis as decimal strings;
 * their keys line up with the arguments of openCalendarResults, createCalendarEvent,
 * openCalendarEditor, openSchedulerEditor and openEventDetails. No state is shared between calls:
 * every method fetches the Context from AppContext itself and works on locals.
 */
package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.zalrenex.maas360.assistantsdk.models.client.ActionInfo;
import com.zalrenex.maas360.assistantsdk.models.client.AppResponse;
import com.zalrenex.maas360.assistantsdk.models.client.ButtonActionInfo;
import com.zalrenex.maas360.assistantsdk.models.client.ListActionInfo;
import com.zalrenex.maas360.assistantsdk.models.server.Command;
import com.zalrenex.maas360.assistantsdk.models.server.params.BooleanParam;
import com.zalrenex.maas360.assistantsdk.models.server.params.DurationParam;
import com.zalrenex.maas360.assistantsdk.models.server.params.Param;
import com.zalrenex.maas360.assistantsdk.models.server.params.PersonParam;
import com.zalrenex.maas360.assistantsdk.models.server.params.StringParam;
import com.zalrenex.maas360.assistantsdk.models.server.params.TimeRangeParam;
import com.zalrenex.maas360.calendar.AllInOneActivity;
import com.zalrenex.maas360.calendar.CalendarResultActivity;
import com.zalrenex.maas360.calendar.EventComposer;
import com.zalrenex.maas360.calendar.event.EditEventActivity;
import com.zalrenex.maas360.calendar.event.EventSaver;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

import unnamed.CalendarEvents.Attendee2;
import unnamed.CalendarEvents.EventItem;

/**
 * Static helpers only; every method starts from AppContext.getContext() and keeps no fields
 * besides the log tag.
 */
public class CalendarCommands {

    /**
     * Log tag passed to the FileLogger calls in this class.
     */
    public static final String TAG = "Fd";

    /**
     * Starts the app's own calendar entry point by package name plus a custom category, not by
     * naming a class. NEW_TASK allows the start from a non-Activity context, and CLEAR_TOP reuses
     * an existing instance. A failed start is logged and not rethrown, so callers get no signal.
     */
    public static void openCalendarApp() {
        Context context = AppContext.getContext();
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.addCategory("com.zalrenex.maas360.android.APP_CALENDAR");
        intent.setAction(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            FileLogger.logError(TAG, e, "Exception in opening calendar");
        }
    }

    /**
     * Answers a "find events" command and returns the encoded response array. Params give a
     * subject, attendee names, an organizer, a time range and an optional NEXT count. The method
     * settles the search window, queries CalendarEvents.findEvents, optionally trims to the next N
     * events, then builds up to ten list items, plus a show-all button when more than ten events
     * match.
     */
    public static String[] executeFindCommand(Command command, String voiceId, String client) {
        FileLogger.logInfo(TAG, "Executing calendar find command");

        Context context = AppContext.getContext();

        // The time fields below use -1 to mean "not given"; later code tests for exactly -1 before
        // applying defaults.
        String subject = null;
        String organizer = null;
        List<String> attendees = new ArrayList<String>();
        int nextCount = 0;
        boolean hasNextCount = false;
        long startTimeMillis = -1;
        long endTimeMillis = -1;
        // Only the first intent in the command's list is read.
        com.zalrenex.maas360.assistantsdk.models.server.Intent intent = command
                .getIntentList().get(0);
        // Any param scoring below this threshold is ignored, as if it had not been spoken.
        double threshold = intent.getThreshold().getScore();
        String paramsString = intent.getParamsString();
        ParamParser parser = new ParamParser();
        try {
            List<Param> paramList = parser.parse(paramsString);
            for (Param param : paramList) {
                // This test stands apart from the if/else chain below, so an ATTENDEE param still
                // falls through to the later checks; attendee names accumulate in spoken order.
                if ("ATTENDEE".equals(param.getName())) {
                    if (param.getScore() >= threshold) {
                        PersonParam attendee = (PersonParam) param;
                        attendees.add(attendee.getPerson().getFullName());
                    }
                }
                // A later ORGANIZER or SUBJECT param overwrites an earlier one; only the last one
                // above threshold is kept.
                if ("ORGANIZER".equals(param.getName())) {
                    if (param.getScore() >= threshold) {
                        PersonParam org = (PersonParam) param;
                        organizer = org.getPerson().getFullName();
                    }
                } else if ("SUBJECT".equals(param.getName())) {
                    if (param.getScore() >= threshold) {
                        StringParam sub = (StringParam) param;
                        subject = sub.getValue();
                    }
                } else if ("TIMERANGE".equals(param.getName())) {
                    if (param.getScore() >= threshold) {
                        TimeRangeParam timeRange = (TimeRangeParam) param;
                        // A zero or negative bound counts as absent, so a range carrying only a
                        // start leaves endTimeMillis at -1 and lets the end-of-day default apply.
                        if (timeRange.getTimeRange().getStartDate() > 0) {
                            startTimeMillis = timeRange.getTimeRange().getStartDate();
                        }
                        if (timeRange.getTimeRange().getEndDate() > 0) {
                            endTimeMillis = timeRange.getTimeRange().getEndDate();
                        }
                    }
                }
                // NEXT asks for the next N events; its value is read as a decimal integer, e.g.
                // "3" gives nextCount 3.
                if ("NEXT".equals(param.getName())) {
                    if (param.getScore() >= threshold) {
                        hasNextCount = true;
                        StringParam next = (StringParam) param;
                        nextCount = Integer.parseInt(next.getValue());
                    }
                }
            }

        } catch (JSONException e) {
            FileLogger.logError(TAG, e, "Exception parsing param string: ", paramsString);
        }

        String responseString = null;
        // Decides whether the "today" wording is used: only when no end was given and the start is
        // either absent or falls on today. It must be computed before the start default below
        // replaces -1 with the current time.
        boolean today = (endTimeMillis == -1)
                && ((startTimeMillis == -1) || DateUtils.isToday(startTimeMillis));
        // With no start the search begins now, so a plain "what's on my calendar" skips events
        // that already started earlier today.
        if (startTimeMillis == -1) {
            startTimeMillis = System.currentTimeMillis();
        } else if (startTimeMillis != endTimeMillis) {
            startTimeMillis += 1000;
        }
        // With no end, the window runs to 23:59:59 on the start's day in the device's local zone;
        // e.g. start 14:20 on a given day gives an end of 23:59:59 that same day.
        if (endTimeMillis == -1) {
            Time t = new Time();
            t.set(startTimeMillis);
            t.hour = 23;
            t.minute = 59;
            t.second = 59;
            endTimeMillis = t.toMillis(false);
        } else if (startTimeMillis != endTimeMillis) {
            endTimeMillis -= 1000;
        }

        List<EventItem> events = CalendarEvents.findEvents(context, subject, attendees, organizer,
                startTimeMillis, endTimeMillis, false);
        int size = events.size();
        FileLogger.logInfo(TAG, "Found " + size + " events matching search criteria");
        // A NEXT count of zero or less returns the generic failure message instead of results.
        if (hasNextCount) {
            if (nextCount <= 0) {
                AppResponse appResponse = AssistantResponses.newErrorResponse(context,
                        R.string.assistant_failure_message, voiceId);
                return AssistantResponses.encodeLegacyResponse(appResponse, client);
            }
            // Keeps the first nextCount events plus any that share the start time of the last one
            // kept; see limitEvents.
            events = limitEvents(events, nextCount);
            size = events.size();
        }
        // No matches (after trimming) returns an error response, worded for today when the "today"
        // flag is set.
        if (size == 0) {
            int message = today ? R.string.assistant_calendar_find_no_results_today
                    : R.string.assistant_calendar_find_no_results;
            AppResponse appResponse = AssistantResponses.newErrorResponse(context, message, voiceId);
            return AssistantResponses.encodeLegacyResponse(appResponse, client);
        }

        // The count is passed both as the plural quantity and as the format argument, so the text
        // reads e.g. "3 events" with the right plural form.
        int pluralId = (today ? PluralIds2.assistant_calendar_find_results_today
                : PluralIds2.assistant_calendar_find_results);
        responseString = context.getResources().getQuantityString(pluralId, size, size);

        List<ButtonActionInfo> buttonActionInfoList = new ArrayList<ButtonActionInfo>();

        // More than ten matches adds a show-all button whose extras repeat the search criteria.
        // Subject and organizer may be null here, attendee names are joined with commas, and the
        // times are the already adjusted window; openCalendarResults reads these keys back.
        if (events.size() > 10) {
            HashMap<String, String> buttonExtras = new HashMap<String, String>();
            buttonExtras.put("EVENT_SUBJECT", subject);
            buttonExtras.put("EVENT_ATTENDEES", TextUtils.join(",", attendees));
            buttonExtras.put("EVENT_ORGANIZER", organizer);
            buttonExtras.put("EVENT_START_TIME", String.valueOf(startTimeMillis));
            buttonExtras.put("EVENT_END_TIME", String.valueOf(endTimeMillis));
            ButtonActionInfo showAllButton = new ButtonActionInfo(
                    2018, context
                            .getString(R.string.assistant_mail_search_show_all),
                    buttonExtras);
            buttonActionInfoList.add(showAllButton);
        }

        List<ListActionInfo> itemList = new ArrayList<ListActionInfo>();
        // At most ten events become list items, in the order findEvents returned them.
        for (int i = 0; i < 10 && i < events.size(); ++i) {
            EventItem event = events.get(i);
            HashMap<String, String> itemExtras = new HashMap<String, String>();
            // Item extras carry the event id and its instance times as decimal strings; the series
            // end key is added only when the event has a non-empty value.
            itemExtras.put("EVENT_ID", event.id);
            itemExtras.put("EVENT_START_TIME",
                    String.valueOf(event.startTime));
            itemExtras.put("EVENT_END_TIME",
                    String.valueOf(event.endTime));
            if (!TextUtils.isEmpty(event.seriesEndTime)) {
                itemExtras.put(
                        "EVENT_SERIES_END_TIME",
                        event.seriesEndTime);
            }

            String subjectText = event.title;
            String dateText = null;
            // All-day events show dates without times, formatted in UTC so the stored calendar day
            // is shown rather than a day shifted by the local offset. An all-day suffix string is
            // appended.
            if (event.allDay) {
                StringBuilder sb = new StringBuilder(50);
                Formatter formatter = new Formatter(sb, Locale.getDefault());
                dateText = DateUtils.formatDateRange(
                        context,
                        formatter,
                        event.startTime,
                        event.endTime,
                        DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_WEEKDAY
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY,
                        "UTC").toString()
                        + ", " + context
                                .getString(R.string.all_day_event_conflict);
            } else {
                StringBuilder sb = new StringBuilder(50);
                Formatter formatter = new Formatter(sb, Locale.getDefault());
                // Timed events are formatted with dates and times in the zone
                // AvailabilityUtils.getTimeZone returns.
                String tz = AvailabilityUtils.getTimeZone(context, null);
                dateText = DateUtils.formatDateRange(
                        context,
                        formatter,
                        event.startTime,
                        event.endTime,
                        DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_WEEKDAY
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_WEEKDAY, tz).toString();
            }
            // Each item uses action code 2005 with the title, the date text and the event location
            // as its three visible fields.
            ListActionInfo item = new ListActionInfo(
                    2005,
                    subjectText,
                    dateText,
                    event.location, null, null,
                    itemExtras);
            itemList.add(item);
        }
        // The reply carries the plural summary text, any show-all button and the list items
        // together.
        AppResponse appResponse = new AppResponse(responseString, voiceId, null,
                buttonActionInfoList, itemList);

        return AssistantResponses.encodeLegacyResponse(appResponse, client);
    }

    /**
     * Reverses the show-all button: reads the search criteria from the action extras and opens
     * CalendarResultActivity with them. EVENT_START_TIME and EVENT_END_TIME must be present as
     * decimal strings, since Long.valueOf throws on null or non-numeric text. Subject, organizer
     * and attendees may be null, as they are when the button came from the availability flow,
     * which sets only the times.
     */
    public static void openCalendarResults(ActionInfo actionInfo) {

        String subject = actionInfo.getExtras().get("EVENT_SUBJECT");
        String organizer = actionInfo.getExtras().get("EVENT_ORGANIZER");
        String attendees = actionInfo.getExtras().get("EVENT_ATTENDEES");
        long startTime = Long.valueOf(actionInfo.getExtras()
                .get("EVENT_START_TIME"));
        long endTime = Long.valueOf(actionInfo.getExtras().get("EVENT_END_TIME"));

        Context context = AppContext.getContext();

        Intent intent = new Intent(context, CalendarResultActivity.class);
        intent.putExtra("EVENT_SUBJECT", subject);
        intent.putExtra("EVENT_ORGANIZER", organizer);
        intent.putExtra("EVENT_ATTENDEES", attendees);
        intent.putExtra("EVENT_START_TIME", startTime);
        intent.putExtra("EVENT_END_TIME", endTime);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // EXCLUDE_FROM_RECENTS keeps this results screen out of the recent-apps list.
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            FileLogger.logError(TAG, e, "Exception while opening calendar results");
        }
    }

    /**
     * Answers an availability question ("am I / is X free at ..."). After reading params it
     * settles a window, rejects windows longer than 30 days, and then takes one of three paths.
     * When only the user is asked about, it lists local events in the window. When other people
     * are named, it defers to executeAvailabilityCommand_check for a server free/busy lookup. When
     * nobody is named, it replies with an error text.
     */
    public static String[] executeAvailabilityCommand(Command command, String voiceId,
            String client) {
        FileLogger.logInfo(TAG, "Executing scheduler availability command");

        Context context = AppContext.getContext();

        // isSelfOnly records whether the user mentioned themself; the helper isSelfOnly below also
        // requires that no other names were given.
        boolean isBusy = false, isSelfOnly = false;
        long startTimeMillis = -1, endTimeMillis = -1;
        // A LinkedHashSet drops repeated names but keeps the order in which they were spoken.
        LinkedHashSet<String> emailList = new LinkedHashSet<String>();
        long durationMillis = -1;
        com.zalrenex.maas360.assistantsdk.models.server.Intent intent = command
                .getIntentList().get(0);

        double threshold = intent.getThreshold().getScore();
        String paramsString = intent.getParamsString();
        ParamParser parser = new ParamParser();
        try {
            List<Param> paramList = parser.parse(paramsString);
            for (Param param : paramList) {
                if ("TIMERANGE".equals(param.getName())) {
                    if (param.getScore() >= threshold) {
                        TimeRangeParam timeRange = (TimeRangeParam) param;
                        if (timeRange.getTimeRange().getStartDate() > 0) {
                            startTimeMillis = timeRange.getTimeRange().getStartDate();
                        }
                        if (timeRange.getTimeRange().getEndDate() > 0) {
                            endTimeMillis = timeRange.getTimeRange().getEndDate();
                        }

                    }
                } else if ("AVAILABILITY"
                        .equals(param.getName())) {
                    if (param.getScore() >= threshold) {
                        PersonParam availPerson = (PersonParam) param;

                        // The self person only sets the flag; every other person is added by full
                        // name, to be resolved to an address later.
                        if (availPerson.getPerson().isSelf()) {
                            isSelfOnly = availPerson.getPerson().isSelf();
                        } else {
                            emailList.add(availPerson
                                    .getPerson().getFullName());
                        }

                    }
                } else if ("BUSY".equals(param.getName())) {
                    if (param.getScore() >= threshold) {
                        // The BUSY value is read but only logged below; it does not change the
                        // reply.
                        BooleanParam allDayEvent = (BooleanParam) param;
                        isBusy = allDayEvent.isValue();
                    }
                } else if ("DURATION"
                        .equals(param.getName())) {
                    if (param.getScore() >= threshold) {
                        DurationParam duration = (DurationParam) param;

                        // A non-positive duration is ignored, leaving durationMillis at -1.
                        if (duration.getValue().getDuration() > 0) {
                            durationMillis = duration.getValue().getDuration();
                        }

                    }
                }
            }

        } catch (JSONException e) {
            // A parse failure is logged, and the command continues with the defaults and any
            // values already set.
            FileLogger.logError(TAG, e);

        }
        FileLogger.logInfo(TAG, "is Busy " + isBusy);

        // With no start, the window begins now.
        if (startTimeMillis == -1) {
            startTimeMillis = System.currentTimeMillis();

        }
        // A spoken duration takes precedence over any range end; e.g. start 14:00 with a 45-minute
        // duration gives 14:45 even if the range ended at 17:00. With neither a duration nor an
        // end, the window is 30 minutes from the start.
        if (durationMillis != -1) {
            endTimeMillis = startTimeMillis + durationMillis;
        } else {

            if (endTimeMillis == -1) {
                Time et = new Time();
                et.set((startTimeMillis + (30 * 60 * 1000)));
                endTimeMillis = et.toMillis(false);
            }

        }

        // Narrows a non-empty window by one second at each end; e.g. 14:00:00 to 14:30:00 becomes
        // 14:00:01 to 14:29:59.
        if (startTimeMillis != endTimeMillis) {
            startTimeMillis += 1000;
            endTimeMillis -= 1000;
        }
        FileLogger.logInfo(TAG, "startTimemillis " + startTimeMillis, " endTimeMillis "
                + endTimeMillis);

        String responseString = "";
        // Default reply, returned when the user asked only about themself and no local events fall
        // in the window.
        responseString = context.getString(R.string.self_is_available);

        // Local events in the window are fetched for every request, but they are only used in the
        // self-only branch.
        List<EventItem> events = CalendarEvents.findEvents(context, null, null, null,
                startTimeMillis, endTimeMillis, false);

        int size = events.size();

        // 2592000000 ms is 30 × 24 × 60 × 60 × 1000, i.e. 30 days; any longer window gets the
        // range error text instead of a lookup.
        if ((endTimeMillis - startTimeMillis) <= 2592000000L) {
            // Self-only means the user asked about themself and named nobody else; self plus
            // others goes to the server lookup path below.
            if (isSelfOnly(isSelfOnly, emailList)) {
                FileLogger.logDebug(TAG, " " + events.size());
                if (events.size() > 0) {
                    // Busy text is a plural over the number of local events, followed by up to ten
                    // of those events as list items.
                    int pluralId = PluralIds2.self_status_busy_local;
                    responseString = context.getResources().getQuantityString(pluralId,
                            events.size(),
                            events.size());

                    List<ButtonActionInfo> buttonActionInfoList = new ArrayList<ButtonActionInfo>();

                    // If more than 10 events, show "Show all" button
                    if (size > 10) {
                        // This show-all button carries only the window times, so
                        // openCalendarResults receives null subject, organizer and attendees from
                        // it.
                        HashMap<String, String> buttonExtras = new HashMap<String, String>();
                        buttonExtras.put("EVENT_START_TIME",
                                String.valueOf(startTimeMillis));
                        buttonExtras.put("EVENT_END_TIME",
                                String.valueOf(endTimeMillis));
                        ButtonActionInfo showAllButton = new ButtonActionInfo(
                                2018, context
                                        .getString(R.string.assistant_mail_search_show_all),
                                buttonExtras);
                        buttonActionInfoList.add(showAllButton);
                    }

                    List<ListActionInfo> itemList = new ArrayList<ListActionInfo>();
                    // List items are built the same way as in executeFindCommand: event id and
                    // times in the extras, all-day dates in UTC, timed events in the configured
                    // zone.
                    for (int i = 0; i < 10 && i < events.size(); ++i) {
                        EventItem event = events.get(i);

                        HashMap<String, String> itemExtras = new HashMap<String, String>();
                        itemExtras.put("EVENT_ID", event.id);
                        itemExtras.put("EVENT_START_TIME",
                                String.valueOf(event.startTime));
                        itemExtras.put("EVENT_END_TIME",
                                String.valueOf(event.endTime));
                        if (!TextUtils.isEmpty(event.seriesEndTime)) {
                            itemExtras.put(
                                    "EVENT_SERIES_END_TIME",
                                    event.seriesEndTime);
                        }

                        String subjectText = event.title;
                        String dateText = "";
                        if (event.allDay) {
                            StringBuilder sb = new StringBuilder(50);
                            Formatter formatter = new Formatter(sb, Locale.getDefault());
                            dateText = DateUtils.formatDateRange(
                                    context,
                                    formatter,
                                    event.startTime,
                                    event.endTime,
                                    DateUtils.FORMAT_ABBREV_MONTH
                                            | DateUtils.FORMAT_ABBREV_WEEKDAY
                                            | DateUtils.FORMAT_SHOW_DATE
                                            | DateUtils.FORMAT_SHOW_WEEKDAY,
                                    "UTC").toString()
                                    + ", "
                                    +
                                    context.getString(R.string.all_day_event_conflict);
                        } else {
                            StringBuilder sb = new StringBuilder(50);
                            Formatter formatter = new Formatter(sb, Locale.getDefault());
                            String tz = AvailabilityUtils.getTimeZone(context, null);
                            dateText = DateUtils.formatDateRange(
                                    context,
                                    formatter,
                                    event.startTime,
                                    event.endTime,
                                    DateUtils.FORMAT_ABBREV_MONTH
                                            | DateUtils.FORMAT_ABBREV_WEEKDAY
                                            | DateUtils.FORMAT_SHOW_DATE
                                            | DateUtils.FORMAT_SHOW_TIME
                                            | DateUtils.FORMAT_SHOW_WEEKDAY, tz).toString();
                        }
                        ListActionInfo item = new ListActionInfo(
                                2005,
                                subjectText,
                                dateText,
                                event.location, null, null, itemExtras);
                        itemList.add(item);
                    }
                    AppResponse appResponse = new AppResponse(responseString, voiceId, null,
                            buttonActionInfoList, itemList);
                    return AssistantResponses.encodeLegacyResponse(appResponse,
                            client);
                }
            } else {
                // Other people need a default email account whose server supports scheduling;
                // otherwise the reply explains that scheduling is unsupported.
                if (emailList.size() > 0) {
                    EmailAccount account = EmailAccount
                            .getDefaultAccount(context);
                    if (AvailabilityUtils.isSchedulingSupported(context, account)) {
                        // isSelfOnly here is the raw flag, so it is true when the user asked about
                        // themself as well as others; the client argument fills the cmdId
                        // parameter.
                        return executeAvailabilityCommand_check(account.getEmailAddress(), emailList,
                                startTimeMillis, endTimeMillis, isSelfOnly, client, voiceId);
                    } else {
                        responseString = context
                                .getString(R.string.email_server_do_not_support_scheduling);
                    }
                } else {
                    // No self and no other names means there is nobody to check.
                    responseString = context
                            .getString(R.string.assistant_no_person_error_msg);
                }
            }
        } else {
            responseString = context
                    .getString(R.string.scheduler_date_range_exceed_days_error_msg);
        }

        // Every branch that did not already return ends here with a plain text reply.
        AppResponse appResponse = AssistantResponses.newResponse(responseString, voiceId);
        return AssistantResponses.encodeLegacyResponse(appResponse, client);
    }

    /*
     * Fetch and display availability response
     */
    public static String[] executeAvailabilityCommand_check(String self,
            LinkedHashSet<String> emailList, long startTimeMillis,
            long endTimeMillis, boolean isSelfOnly, String cmdId, String voiceId) {

        // Resolves each spoken name to an email address, asks the free/busy service about the user
        // plus those addresses for the window, and turns the answer into status text and buttons
        // via buildAvailabilityActions. The first name that does not resolve ends the method with
        // a message naming that person, and no lookup is made.
        Context context = AppContext.getContext();

        String availabilityStatus = "";
        // The user's own address is added first, so it is element 0 of the request array. Being a
        // set, it drops an attendee whose address repeats one already added.
        LinkedHashSet<String> senderList = new LinkedHashSet<String>();
        // Maps lowercased address to the spoken name, so server replies, which are keyed by
        // address, can be reported back using the names the user said.
        HashMap<String, String> emailEntityMap = new HashMap<String, String>(emailList.size());
        senderList.add(self);

        String attendees = "";
        List<ContactPair> addresses = new ArrayList<ContactPair>();
        for (String s : emailList) {
            ContactPair result = AssistantActions.findContact(s);
            if (result != null) {
                senderList.add(result.getAddress());
                addresses.add(result);
                // Keys are lowercased here and lookups lowercase too, so a case difference between
                // the contact's address and the server's reply still matches.
                emailEntityMap.put(result.getAddress().toLowerCase(), s);
            } else {
                FileLogger.logWarning(TAG, "No email addresses found for contact ", s);
                String status = String.format(
                        context.getString(R.string.user_no_email_id_available),
                        s);
                AppResponse appResponse = AssistantResponses.newResponse(status, voiceId);
                return AssistantResponses.encodeLegacyResponse(appResponse, cmdId);
            }
        }
        // Resolved contacts are packed into one string for button extras; createCalendarEvent and
        // the editor openers read it back with ContactPair.parseList.
        attendees = ContactPair.pack(addresses.toArray(new ContactPair[addresses.size()]));

        List<ButtonActionInfo> buttonActionInfoList = new ArrayList<ButtonActionInfo>();

        // When the user is not being checked, their own status is passed as free, so only the
        // other attendees decide which message is chosen.
        String isAvailable = "USER_STATUS_FREE";

        String[] emails = new String[senderList.size()];
        senderList.toArray(emails);
        RecipientInfoResponse[] response = GalService.getServiceProxy(context).getAvailability(self,
                emails, startTimeMillis, endTimeMillis);

        // A null or empty reply from the service yields an error text and no buttons.
        if (response != null && response.length > 0) {
            AvailabilityUtils.logAvailability(self, response);

            if (isSelfOnly) {
                // When the user was asked about, their status comes from the first recipient entry
                // of element 0, the user's own slot in the request.
                String eventStatus = toUserStatus(response[0].recipientInfos.get(0).freeBusy);
                availabilityStatus = buildAvailabilityActions(context, isSelfOnly, eventStatus,
                        emailEntityMap, response, buttonActionInfoList, startTimeMillis,
                        endTimeMillis, attendees, self);

            } else {
                availabilityStatus = buildAvailabilityActions(context, isSelfOnly, isAvailable,
                        emailEntityMap, response, buttonActionInfoList, startTimeMillis,
                        endTimeMillis, attendees, self);
            }
        } else {
            availabilityStatus = context.getString(R.string.error_null_received_from_exchange);
        }

        // Availability replies carry buttons only; the list-item argument is null.
        AppResponse appResponse = new AppResponse(availabilityStatus, voiceId, null,
                buttonActionInfoList, null);
        return AssistantResponses.encodeLegacyResponse(appResponse, cmdId);
    }

    /*
     * create button list for availability
     */
    public static String buildAvailabilityActions(Context context, boolean isSelfOnlyStatus,
            String isAvailable, HashMap<String, String> emailEntityMap,
            RecipientInfoResponse[] response,
            List<ButtonActionInfo> buttonActionInfoList, long startTimeMillis, long endTimeMillis,
            String attendee, String self) {
        // Splits the service reply for attendees into free, busy and unknown, maps their addresses
        // back to spoken names, and picks one message. The priority is unknown over busy over
        // free, e.g. one busy and one unknown attendee yields only the unknown text. It appends
        // buttons to the caller's list: a check-availability button (2019) when anyone is busy or
        // unknown, otherwise create-event (2009) and send-email (2015) buttons. The chosen text is
        // returned.
        String availabilityStatus;
        List<String> attendeeStatusFree = new ArrayList<String>();
        List<String> attendeeStatusBusy = new ArrayList<String>();
        List<String> attendeeStatusUnknown = new ArrayList<String>();

        partitionAttendeeStatus(response, attendeeStatusFree, attendeeStatusBusy,
                attendeeStatusUnknown);

        // Names keep the order of the partitioned lists; an address missing from the map yields a
        // null entry.
        String[] atStatusBusy = new String[attendeeStatusBusy.size()];
        int i = 0;
        for (String sender : attendeeStatusBusy) {
            atStatusBusy[i++] = emailEntityMap.get(sender.toLowerCase());
        }

        String[] atStatusFree = new String[attendeeStatusFree.size()];
        i = 0;
        for (String sender : attendeeStatusFree) {
            atStatusFree[i++] = emailEntityMap.get(sender.toLowerCase());
        }

        String[] atStatusUnknown = new String[attendeeStatusUnknown.size()];
        i = 0;
        for (String sender : attendeeStatusUnknown) {
            atStatusUnknown[i++] = emailEntityMap.get(sender.toLowerCase());
        }

        // The own status passed in counts too: an unknown or busy own status selects that message
        // even when every attendee is free.
        if (attendeeStatusUnknown.size() > 0
                || "USER_STATUS_UNKNOWN".equals(isAvailable)) {
            availabilityStatus = unknownStatusText(context, atStatusUnknown, isAvailable,
                    isSelfOnlyStatus);
        } else if (attendeeStatusBusy.size() > 0
                || "USER_STATUS_BUSY".equals(isAvailable)) {
            availabilityStatus = busyStatusText(context, atStatusBusy, isAvailable, isSelfOnlyStatus);
        } else {
            availabilityStatus = availableStatusText(context, atStatusFree, isAvailable,
                    isSelfOnlyStatus);
        }

        // Anyone busy or unknown adds a button that carries the window, the user as organizer and
        // the packed attendees; it is added only when at least one name was resolved into the map.
        if (attendeeStatusBusy.size() > 0 || attendeeStatusUnknown.size() > 0) {
            if (emailEntityMap.size() > 0) {
                HashMap<String, String> buttonExtras = new HashMap<String, String>();
                buttonExtras.put("EVENT_START_TIME",
                        String.valueOf(startTimeMillis));
                buttonExtras.put("EVENT_END_TIME",
                        String.valueOf(endTimeMillis));

                buttonExtras.put("EVENT_ORGANIZER", self);
                buttonExtras.put("EVENT_ATTENDEES", attendee);

                ButtonActionInfo checkAvailabilityButton = new ButtonActionInfo(
                        2019,
                        context.getString(R.string.assistant_scheduler_check_availability),
                        buttonExtras);
                buttonActionInfoList.add(checkAvailabilityButton);
            }
        } else {
            // Everyone free offers to create an event with the packed attendees and an empty
            // subject, or to email the same attendees with an empty subject.
            HashMap<String, String> buttonExtras = new HashMap<String, String>();
            buttonExtras.put("EVENT_SUBJECT", "");
            buttonExtras.put("EVENT_ATTENDEES", attendee);
            buttonExtras.put("EVENT_START_TIME",
                    String.valueOf(startTimeMillis));
            buttonExtras.put("EVENT_END_TIME", String.valueOf(endTimeMillis));

            ButtonActionInfo openCalendarDBButton = new ButtonActionInfo(
                    2009,
                    context.getString(R.string.assistant_scheduler_create_event),
                    buttonExtras);
            buttonActionInfoList.add(openCalendarDBButton);

            HashMap<String, String> subjectExtras = new HashMap<String, String>();
            subjectExtras.put("MESSAGE_TO", attendee);
            subjectExtras.put("MESSAGE_SUBJECT", "");
            ButtonActionInfo openMailSubjectButton = new ButtonActionInfo(
                    2015,
                    context.getString(R.string.assistant_scheduler_send_email),
                    subjectExtras);
            buttonActionInfoList.add(openMailSubjectButton);
        }
        return availabilityStatus;

    }

    /**
     * Sorts each attendee's reply into one of the three caller-supplied lists by the status of its
     * first recipient entry; empty or unrecognised codes land in unknown. Entries are appended, so
     * the lists should arrive empty.
     */
    public static void partitionAttendeeStatus(RecipientInfoResponse[] response,
            List<String> attendeeStatusFree, List<String> attendeeStatusBusy,
            List<String> attendeeStatusUnknown) {
        for (int i = 1; i < response.length; i++) { // response[0] is the organizer

            String attendeeStatus = toUserStatus(response[i].recipientInfos.get(0).freeBusy);
            if ("USER_STATUS_BUSY".equals(attendeeStatus)) {
                attendeeStatusBusy.add(response[i].recipientInfos.get(0).emailAddress);
            } else if ("USER_STATUS_FREE".equals(attendeeStatus)) {
                attendeeStatusFree.add(response[i].recipientInfos.get(0).emailAddress);
            } else {
                attendeeStatusUnknown.add(response[i].recipientInfos.get(0).emailAddress);
            }
        }
    }

    /**
     * Chooses the unknown-status wording. When the user is included: own status unknown with no
     * unknown attendees gives the self-only text; own status unknown plus unknown attendees, e.g.
     * ["Ann"], gives the self-and-others text filled with "Ann"; otherwise only the unknown
     * attendees are named, or "" if there are none. When the user is not included, the unknown
     * attendees are always named, comma-joined.
     */
    public static String unknownStatusText(Context context, String[] atStatusUnknown,
            String isAvailable, boolean isSelfOnlyStatus) {
        String availabilityStatus;
        if (isSelfOnlyStatus) {
            if ("USER_STATUS_UNKNOWN".equals(isAvailable)
                    && atStatusUnknown.length <= 0) {
                availabilityStatus = context
                        .getString(R.string.unknown_status_for_self);
            } else if ("USER_STATUS_UNKNOWN".equals(isAvailable)
                    && atStatusUnknown.length > 0) {
                availabilityStatus = String.format(
                        context
                                .getString(R.string.unknown_status_for_self_other),
                        TextUtils.join(",", atStatusUnknown));
            } else {
                if (atStatusUnknown.length > 0) {
                    availabilityStatus = String.format(
                            context
                                    .getString(R.string.unknown_status_for_other),
                            TextUtils.join(",", atStatusUnknown));
                } else {
                    availabilityStatus = "";
                }
            }
        } else {
            availabilityStatus = String.format(
                    context
                            .getString(R.string.unknown_status_for_other),
                    TextUtils.join(",", atStatusUnknown));
        }
        return availabilityStatus;
    }

    /**
     * When the user is included, the all-available text is used regardless of names. Otherwise one
     * free name uses the single-person format and two or more use the plural format with
     * comma-joined names; zero names leave "".
     */
    public static String availableStatusText(Context context, String[] atStatusFree,
            String isAvailable, boolean isSelfOnlyStatus) {
        String availabilityStatus = "";
        if (isSelfOnlyStatus) {
            availabilityStatus = context.getString(R.string.all_are_available);
        } else {
            if (atStatusFree.length == 1) {
                availabilityStatus = String.format(
                        context.getString(R.string.other_is_available),
                        TextUtils.join(",", atStatusFree));
            } else if (atStatusFree.length > 1) {
                availabilityStatus = String.format(
                        context.getString(R.string.multiple_others_are_available),
                        TextUtils.join(",", atStatusFree));
            }
        }
        return availabilityStatus;
    }

    /**
     * Mirrors unknownStatusText for busy people. With the user included, own busy status picks the
     * self text, or the self-plus-others text when attendees are busy too. Otherwise busy
     * attendees are named: exactly one uses the single-person format with that name, and more use
     * the plural format with comma-joined names; none gives "". Without the user, the single
     * format is used for exactly one name and the plural format otherwise.
     */
    public static String busyStatusText(Context context, String[] atStatusBusy,
            String isAvailable, boolean isSelfOnlyStatus) {
        String availabilityStatus;
        if (isSelfOnlyStatus) {
            if ("USER_STATUS_BUSY".equals(isAvailable)
                    && atStatusBusy.length <= 0) {
                availabilityStatus = context.getString(R.string.self_status_busy);
            } else if ("USER_STATUS_BUSY".equals(isAvailable)
                    && atStatusBusy.length > 0) {
                availabilityStatus = String.format(
                        context
                                .getString(R.string.self_multiple_other_busy_status),
                        TextUtils.join(",", atStatusBusy));
            } else {
                if (atStatusBusy.length > 0) {
                    if (atStatusBusy.length == 1) {
                        availabilityStatus = String.format(context
                                .getString(R.string.other_busy_status),
                                atStatusBusy[0]);
                    } else {
                        availabilityStatus = String.format(
                                context
                                        .getString(R.string.multiple_other_busy_status),
                                TextUtils.join(",", atStatusBusy));
                    }
                } else {
                    availabilityStatus = "";
                }

            }
        } else {
            if (atStatusBusy.length == 1) {
                availabilityStatus = String.format(context
                        .getString(R.string.other_busy_status),
                        atStatusBusy[0]);
            } else {
                availabilityStatus = String.format(context
                        .getString(R.string.multiple_other_busy_status),
                        TextUtils.join(",", atStatusBusy));
            }
        }
        return availabilityStatus;
    }

    /**
     * Maps a free/busy code string to one of three status strings. Null or empty gives unknown.
     * Busy is tested before free, so "2" is busy, "0" is free, "12" is busy because it contains
     * "2", and "4" is unknown.
     */
    public static String toUserStatus(String statusCode) {
        if (!TextUtils.isEmpty(statusCode)) {
            if (isBusyCode(statusCode)) {
                return "USER_STATUS_BUSY";
            } else if (isFreeCode(statusCode)) {
                return "USER_STATUS_FREE";
            }
        }
        return "USER_STATUS_UNKNOWN";
    }

    /**
     * A substring test: the code counts as busy if the character "2" or "3" appears anywhere in
     * it.
     */
    public static boolean isBusyCode(String statusCode) {
        return statusCode.contains(String.valueOf(2)) || statusCode.contains(String.valueOf(3));
    }

    /**
     * A substring test: the code counts as free if "0" or "1" appears anywhere in it; callers test
     * busy first.
     */
    public static boolean isFreeCode(String statusCode) {
        return statusCode.contains(String.valueOf(0)) || statusCode.contains(String.valueOf(1));
    }

    /**
     * True only when the user asked about themself and no other names were collected.
     */
    public static boolean isSelfOnly(boolean selfChecked, LinkedHashSet<String> emailList) {
        return selfChecked && emailList.isEmpty();
    }

    /**
     * Answers a "schedule a meeting" command by proposing an event rather than creating it. It
     * reads subject, attendee names, a time range and a duration, works out the end time, resolves
     * names to addresses and hands off to buildScheduleConfirmation. The default title comes from
     * a string resource and the default duration is one hour.
     */
    public static String[] executeScheduleCommand(Command command, String voiceId, String client) {
        FileLogger.logInfo(TAG, "Executing calendar schedule command");

        Context context = AppContext.getContext();

        String subject = context.getString(R.string.assistant_calendar_schedule_default_title);

        long durationMillis = 60 * 60 * 1000;
        boolean hasDuration = false;
        long startTimeMillis = -1;
        long endTimeMillis = -1;
        List<String> attendees = new ArrayList<String>();
        String attendeeString = null;
        // Holds the end time actually proposed; endTimeMillis keeps the raw range end so the two
        // rules below can choose between them.
        long tmpEndTimeMillis = 0;
        com.zalrenex.maas360.assistantsdk.models.server.Intent intent = command
                .getIntentList().get(0);

        double threshold = intent.getThreshold().getScore();
        String paramsString = intent.getParamsString();
        ParamParser parser = new ParamParser();
        try {
            List<Param> paramList = parser.parse(paramsString);
            for (Param param : paramList) {
                if ("ATTENDEE".equals(param.getName())) {
                    if (param.getScore() >= threshold) {
                        PersonParam attendee = (PersonParam) param;
                        attendees.add(attendee.getPerson().getFullName());
                    }
                } else if ("SUBJECT".equals(param.getName())) {
                    if (param.getScore() >= threshold) {
                        StringParam sub = (StringParam) param;
                        subject = sub.getValue();
                    }
                } else if ("TIMERANGE".equals(param.getName())) {
                    if (param.getScore() >= threshold) {
                        TimeRangeParam timeRange = (TimeRangeParam) param;
                        if (timeRange.getTimeRange().getStartDate() > 0) {
                            startTimeMillis = timeRange.getTimeRange().getStartDate();
                        }
                        if (timeRange.getTimeRange().getEndDate() > 0) {
                            endTimeMillis = timeRange.getTimeRange().getEndDate();
                        }
                    }
                } else if ("DURATION".equals(param.getName())) {
                    if (param.getScore() >= threshold) {
                        DurationParam duration = (DurationParam) param;
                        // Only a positive duration counts, and only then does it override a range
                        // end.
                        if (duration.getValue().getDuration() > 0) {
                            durationMillis = duration.getValue().getDuration();
                            hasDuration = true;
                        }
                    }
                }
            }

        } catch (JSONException e) {
            FileLogger.logError(TAG, e, "Exception parsing param string: ", paramsString);
        }
        // With no start, the proposal spans the whole current day, and any spoken end is replaced
        // by the end of that day.
        if (startTimeMillis == -1) {
            startTimeMillis = CalendarEvents.startOfDay(System.currentTimeMillis());
            endTimeMillis = CalendarEvents.endOfDay(startTimeMillis);
        }

        // A known end without a spoken duration is kept; otherwise the end is start plus duration.
        // For example, no params at all give start of day to end of day; a start of 15:00 alone
        // gives 15:00 to 16:00; a 30-minute duration with a range ending at 17:00 gives start plus
        // 30 minutes.
        if (endTimeMillis != -1 && !hasDuration) {
            tmpEndTimeMillis = endTimeMillis;
        } else {
            tmpEndTimeMillis = startTimeMillis + durationMillis;
        }

        // Capitalises the first letter, e.g. "standup" becomes "Standup"; charAt(0) requires a
        // non-empty subject.
        subject = Character.toUpperCase(subject.charAt(0)) + subject.substring(1);

        List<ContactPair> attendeeList = new ArrayList<ContactPair>();
        // Names that do not resolve are dropped with a warning, so the proposal may list fewer
        // attendees than were spoken, or none.
        for (String attendee : attendees) {
            ContactPair result = AssistantActions.findContact(attendee);
            if (result != null) {
                attendeeList.add(result);
            } else {
                FileLogger.logWarning(TAG, "No email address found");
            }
        }
        if (attendeeList.size() == 0) {
            FileLogger.logWarning(TAG, "No email addresses found");

        }
        // An empty list packs to whatever ContactPair.pack returns for no contacts; the create and
        // editor paths parse the list only when the string is non-empty.
        attendeeString = ContactPair.pack(attendeeList.toArray(new ContactPair[attendeeList.size()]));

        return buildScheduleConfirmation(context, subject, attendeeString, startTimeMillis,
                tmpEndTimeMillis, voiceId, client);
    }

    /**
     * Builds the confirmation card for a proposed event: the date range is formatted with times in
     * the configured zone, and the reply gets a create button (2007) with the event extras, a
     * discard button (2008) with no extras, and one list item (2009) showing subject, date text
     * and the packed attendees. Nothing is written to the calendar here.
     */
    public static String[] buildScheduleConfirmation(Context context, String subject,
            String attendeeString, long startTimeMillis,
            long endTimeMillis, String voiceId, String client) {
        FileLogger.logInfo(TAG, "Schedule event");

        StringBuilder sb = new StringBuilder(50);
        Formatter formatter = new Formatter(sb, Locale.getDefault());
        String tz = AvailabilityUtils.getTimeZone(context, null);
        String dateText = DateUtils.formatDateRange(
                context,
                formatter,
                startTimeMillis,
                endTimeMillis,
                DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY, tz)
                .toString();

        String responseString = context.getString(R.string.assistant_calendar_schedule_confirmation);

        // These extras match the arguments of createCalendarEvent and openCalendarEditor.
        HashMap<String, String> extras = new HashMap<String, String>();
        extras.put("EVENT_SUBJECT", subject);
        extras.put("EVENT_ATTENDEES", attendeeString);
        extras.put("EVENT_START_TIME", String.valueOf(startTimeMillis));
        extras.put("EVENT_END_TIME", String.valueOf(endTimeMillis));

        List<ButtonActionInfo> buttons = new ArrayList<ButtonActionInfo>();
        buttons.add(new ButtonActionInfo(2007, context
                .getString(R.string.assistant_calendar_schedule_create), extras));
        buttons.add(new ButtonActionInfo(2008, context
                .getString(R.string.assistant_calendar_schedule_discard), null));

        List<ListActionInfo> items = new ArrayList<ListActionInfo>();
        // The list item reuses the same extras map instance as the create button.
        items.add(new ListActionInfo(2009,
                subject, dateText, attendeeString, null, null, extras));
        AppResponse appResponse = new AppResponse(responseString, voiceId, null, buttons,
                items);
        return AssistantResponses.encodeLegacyResponse(appResponse, client);
    }

    /**
     * Discarding only sends a confirmation text; the proposal was never stored, so there is
     * nothing to delete. The voice id is null.
     */
    public static String[] discardCalendarEvent(String client) {
        FileLogger.logInfo(TAG, "Discarding event");
        String message = AppContext.getContext().getString(R.string.assistant_calendar_schedule_discard_success);
        AppResponse appResponse = AssistantResponses.newResponse(message, null);
        return AssistantResponses.encodeLegacyResponse(appResponse, client);
    }

    /**
     * Creates a timed event in the default account's calendar from the values of a confirmed
     * proposal and returns a success reply. The calendar id is the first _id in the calendars
     * table whose ownerAccount equals the account's address. The composer is filled in on the
     * calling thread, and the save is posted to the main looper, so the success reply is built and
     * returned before the save has run.
     */
    public static String[] createCalendarEvent(String title, String attendeeString,
            long startTimeMillis, long endTimeMillis, String client) {
        FileLogger.logInfo(TAG, "Creating event");
        Context context = AppContext.getContext();

        final EmailAccount account = EmailAccount.getDefaultAccount(context);
        long calId = CollectionUtils.getFirstRowLong(context, CalendarProviderUris.CalendarsTable.CONTENT_URI,
                new String[] { "_id" }, "ownerAccount=?",
                new String[] { account.emailAddress }, null, 0, -1L);

        final EventComposer eventComposer = new EventComposer(context, null);
        eventComposer.title = title;
        eventComposer.beginTime = startTimeMillis;
        eventComposer.endTime = endTimeMillis;
        eventComposer.timeZone = AvailabilityUtils.getTimeZone(context, null);
        // Both owner account and account name are set to the default account's email address.
        eventComposer.ownerAccount = eventComposer.accountName = account.emailAddress;
        // Every event created here is a timed event that keeps the times passed in.
        eventComposer.allDay = false;
        eventComposer.calendarId = calId;

        // A default reminder is added to both the reminders and defaultReminders lists, in minutes
        // before the start.
        int reminderTimeMins = account.defaultReminderTimeMins;
        if (reminderTimeMins != -1) { // -1 means there is no default reminder
            eventComposer.hasReminder = true;
            eventComposer.reminders.add(EventComposer.Reminder
                    .create(reminderTimeMins));
            eventComposer.defaultReminders.add(EventComposer.Reminder
                    .create(reminderTimeMins));
        }

        if (!TextUtils.isEmpty(attendeeString)) {
            // Attendees come from ContactPair.parseList, the reverse of the pack step in
            // executeScheduleCommand, each one keeping its display name and address.
            for (ContactPair attendee : ContactPair.parseList(attendeeString)) {
                eventComposer.addAttendee(new Attendee2(attendee.getPersonal(),
                        attendee.getAddress()));
            }
        }

        // The event is saved on the main thread
        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                // The saver is created and run inside the posted task, so the save happens on the
                // main thread after this method has returned.
                final EventSaver saver = new EventSaver(context);
                saver.saveEvent(eventComposer, null, 3);
            }
        });
        AppResponse appResponse = AssistantResponses.newResponse(
                context.getString(R.string.assistant_calendar_schedule_create_success), null);
        return AssistantResponses.encodeLegacyResponse(appResponse, client);
    }

    /**
     * Opens the event editor prefilled with title, begin and end millis, and attendees parsed from
     * the packed string; a null or empty string passes an empty list. A start failure is logged
     * only.
     */
    public static void openCalendarEditor(String subject, String attendeeString,
            long startTimeMillis, long endTimeMillis) {
        Context context = AppContext.getContext();
        Intent intent = new Intent(context, EditEventActivity.class);
        intent.putExtra("title", subject);
        intent.putExtra("beginTime", startTimeMillis);
        intent.putExtra("endTime", endTimeMillis);

        ArrayList<Attendee2> attendees = new ArrayList<Attendee2>();
        if (!TextUtils.isEmpty(attendeeString)) {
            for (ContactPair address : ContactPair.parseList(attendeeString)) {
                attendees.add(new Attendee2(address.getPersonal(), address.getAddress()));
            }
        }
        intent.putExtra("attendees", attendees);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            FileLogger.logError(TAG, e, "Exception in opening calendar");
        }
    }

    /**
     * Like openCalendarEditor but without a title, and with IS_FROM_ASSISTANT set to true for the
     * editor to read.
     */
    public static void openSchedulerEditor(String attendeeString, long startTimeMillis,
            long endTimeMillis) {
        Context context = AppContext.getContext();
        Intent intent = new Intent(context, EditEventActivity.class);

        intent.putExtra("beginTime", startTimeMillis);
        intent.putExtra("endTime", endTimeMillis);
        intent.putExtra("IS_FROM_ASSISTANT", true);

        ArrayList<Attendee2> attendees = new ArrayList<Attendee2>();
        if (!TextUtils.isEmpty(attendeeString)) {
            for (ContactPair address : ContactPair.parseList(attendeeString)) {
                attendees.add(new Attendee2(address.getPersonal(), address.getAddress()));
            }
        }
        intent.putExtra("attendees", attendees);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            FileLogger.logError(TAG, e, "Exception in opening scheduler");
        }
    }

    /**
     * Opens one event instance in AllInOneActivity as a VIEW of the event's content URI; the
     * instance times and series end are passed as extras.
     */
    public static void openEventDetails(long eventId, long startTime, long endTime,
            long seriesEndTime) {
        Context context = AppContext.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The data URI is the events table URI with the event id appended, and setClass then pins
        // the target activity explicitly.
        intent.setData(ContentUris.withAppendedId(CalendarProviderUris.EventsTable.CONTENT_URI, eventId));
        intent.setClass(context, AllInOneActivity.class);
        intent.putExtra("beginTime", startTime);
        intent.putExtra("endTime", endTime);
        intent.putExtra("seriesEndTime", seriesEndTime);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            FileLogger.logError(TAG, e, "Exception in opening event id: " + eventId);
        }
    }

    /**
     * Keeps the first size events, then keeps going while later events share the start time of the
     * last one kept, so ties at the cut-off are not split. For example, starts 9,9,10,10,10,11
     * with size 3 keep indices 0 to 2 by count, then 3 and 4 because they also start at 10, and
     * stop at the 11, returning five events. The cut relies on the list being sorted by start
     * time. An empty input is returned as the same list.
     */
    public static List<EventItem> limitEvents(List<EventItem> events, int size) {
        int total = events.size();
        if (total == 0) {
            return events;
        }
        List<EventItem> list = new ArrayList<EventItem>();

        // startTime tracks the start of the last event kept, which later events are compared
        // against.
        long startTime = events.get(0).startTime;
        for (int i = 0; i < total; ++i) {
            if ((i < size) || (events.get(i).startTime == startTime)) {
                startTime = events.get(i).startTime;
                list.add(events.get(i));
            } else {
                break;
            }
        }
        return list;
    }
}
