/*
 * Routes calendar events among one activity's screens: getInstance keeps one controller per
 * Context, and screens register as handlers under an int key with a bit mask of the event types
 * they take. The send methods build a ControllerEvent and pass it to dispatch, which first updates
 * the shared state (view type, selected time, selected event id). Dispatch then offers the event
 * to the first handler and to each keyed handler whose mask shares a bit with the type. An event
 * that no handler takes goes to launch, which starts the editor, the event screen, the settings or
 * the search itself.
 */
package com.zalrenex.maas360.calendar;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;

import com.zalrenex.maas360.calendar.event.EditEventActivity;
import com.zalrenex.maas360.exchange.ExchangeService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import unnamed.CalendarProviderUris;
import unnamed.EmailAccount;
import unnamed.FileLogger;
import unnamed.Mailbox2;

/**
 * The calendar screens' hub, one per activity: the activity and its fragments register as
 * handlers of the event types they support (getLoaderId), and each event sent (go to a time, view
 * or create an event, update the title, ...) goes to them. What no handler takes (creating,
 * editing or showing an event on its own screen, the settings) the controller starts itself.
 */
public class CalendarController {
    public static final String TAG = "CalendarController";

    /**
     * Each event type is a single bit, so a handler's getLoaderId mask can name several; for
     * example 1 | 8 = 9 takes create and edit events.
     */
    public static final long CREATE_EVENT = 1L;
    public static final long VIEW_EVENT = 2L;
    public static final long VIEW_EVENT_DETAILS = 4L;
    public static final long EDIT_EVENT = 8L;
    public static final long GO_TO = 32L;
    public static final long LAUNCH_SETTINGS = 64L;
    public static final long EVENTS_CHANGED = 128L;
    public static final long SEARCH = 256L;
    public static final long UPDATE_TITLE = 1024L;
    public static final long INVITES_CHANGED = 16384L;

    /**
     * A screen that takes the controller's events.
     */
    public interface InviteResponder {
        /** The event types (bits) this handler takes. */
        long getLoaderId();

        /**
         * Every matching handler gets the same event object, so a field a handler changes is seen
         * by the handlers after it.
         */
        void onInviteChanged(ControllerEvent event);
    }

    /**
     * One event sent through the controller.
     */
    public static class ControllerEvent {
        /**
         * A single type bit; launch and the GO_TO check compare it with ==, so a combined value
         * matches none of those branches.
         */
        public long eventType;
        /**
         * For GO_TO, 0 means keep the view shown; dispatch replaces it with the controller's
         * current view type.
         */
        public int viewType;
        public long id;
        public Time selectedTime;
        public Time startTime;
        public Time endTime;
        public Time seriesEndTime;
        public int x;
        public int y;
        public String query;
        public ComponentName componentName;
        /** For a view event, the attendee status and the all-day flag (encodeAttendeeFlags). */
        public long extraLong;
        public boolean startDialog;
        /**
         * -1 when the event has no notification; sendEventWithDetails always passes -1.
         */
        public int notificationId = -1;

        /**
         * The low 8 bits hold the status and bit 8 the all-day flag; status 2 with all-day gives 2
         * | 0x100 = 0x102. A status above 255 loses its high bits.
         */
        public static long encodeAttendeeFlags(int attendeeStatus, boolean allDay) {
            return (attendeeStatus & 0xff) | (allDay ? 0x100L : 0L);
        }

        public int getAttendeeResponse() {
            return (int) (extraLong & 0xff);
        }

        public boolean isAllDay() {
            return (extraLong & 0x100L) != 0;
        }
    }

    /**
     * Keyed weakly by Context; unregister removes an entry explicitly, and every access
     * synchronizes on the map.
     */
    private static final WeakHashMap<Context, CalendarController> instances =
            new WeakHashMap<Context, CalendarController>();

    public final Context context;
    /**
     * Insertion order, so dispatch offers events in the order the keys were first added; adding
     * again under a key replaces the handler but keeps its place.
     */
    public final LinkedHashMap<Integer, InviteResponder> handlers = new LinkedHashMap<Integer, InviteResponder>();
    /**
     * Gets each event before the keyed handlers and is skipped in their loop, so it is not called
     * twice even when also added under a key.
     */
    public InviteResponder firstHandler;
    public int firstHandlerKey;
    /**
     * -1 until a view type is set; previousViewType keeps the value before the last change.
     */
    public int viewType = -1;
    public int previousViewType = -1;
    public long selectedEventId = -1;
    /**
     * The selected time, starting at now; dispatch moves it for each event with a nonzero start.
     */
    public final Time time = new Time();

    /**
     * Synchronized so that two threads asking for the same Context get one controller; the same
     * Context returns the same instance until unregister.
     */
    public static CalendarController getInstance(Context context) {
        synchronized (instances) {
            CalendarController controller = instances.get(context);
            if (controller == null) {
                controller = new CalendarController(context);
                instances.put(context, controller);
            }
            return controller;
        }
    }

    public static void unregister(Context context) {
        synchronized (instances) {
            instances.remove(context);
        }
    }

    public CalendarController(Context context) {
        this.context = context;
        time.setToNow();
    }

    /** The handler that gets every event first (the activity). */
    public void setListener(int key, InviteResponder handler) {
        // Replaces any earlier first handler; the key lets removeHandler clear it.
        firstHandlerKey = key;
        firstHandler = handler;
    }

    public void addHandler(int key, InviteResponder handler) {
        // A second handler under the same key replaces the first.
        handlers.put(key, handler);
    }

    /**
     * Removing the key given to setListener also clears the first handler, whether or not it was
     * added here.
     */
    public void removeHandler(int key) {
        handlers.remove(key);
        if (key == firstHandlerKey) {
            firstHandler = null;
        }
    }

    public void sendEvent(Object sender, long eventType, Time start, Time end, long eventId, int viewType,
            Time seriesEndTime) {
        // The start time doubles as the selected time, extraLong is 2, and there is no query or
        // component.
        sendEventExtended(sender, eventType, start, end, start, eventId, viewType, 2L, null, null, seriesEndTime);
    }

    public void sendEventExtended(Object sender, long eventType, Time start, Time end, Time selected, long eventId,
            int viewType, long extraLong, String query, ComponentName componentName, Time seriesEndTime) {
        ControllerEvent event = new ControllerEvent();
        event.eventType = eventType;
        event.startTime = start;
        event.selectedTime = selected;
        event.endTime = end;
        event.id = eventId;
        event.viewType = viewType;
        event.query = query;
        event.componentName = componentName;
        event.extraLong = extraLong;
        event.seriesEndTime = seriesEndTime;
        dispatch(sender, event);
    }

    /**
     * An event about one calendar event (view, create, edit), with its times in millis.
     */
    public void sendViewEvent(Object sender, long eventType, long eventId, long startMillis, long endMillis,
            long seriesEndMillis, int x, int y, long extraLong, long selectedMillis, boolean startDialog,
            int notificationId) {
        ControllerEvent event = new ControllerEvent();
        event.eventType = eventType;
        event.id = eventId;
        // toTime turns 0 into a Time at the epoch rather than null, so dispatch's nonzero check on
        // the start is what skips an unset start.
        event.startTime = toTime(startMillis);
        event.endTime = toTime(endMillis);
        event.seriesEndTime = toTime(seriesEndMillis);
        // Only a positive selected time is kept; otherwise dispatch falls back to the start time.
        event.selectedTime = selectedMillis > 0 ? toTime(selectedMillis) : null;
        event.x = x;
        event.y = y;
        event.extraLong = extraLong;
        event.startDialog = startDialog;
        event.notificationId = notificationId;
        // View events always carry view type 0; dispatch reads the view type only for GO_TO.
        event.viewType = 0;
        dispatch(sender, event);
    }

    public void sendEventWithDetails(Object sender, long eventType, long eventId, long startMillis, long endMillis,
            long seriesEndMillis, int x, int y, long selectedMillis) {
        // No attendee flags, no dialog, and notification id -1.
        sendViewEvent(sender, eventType, eventId, startMillis, endMillis, seriesEndMillis, x, y, 0L, selectedMillis,
                false, -1);
    }

    private static Time toTime(long millis) {
        Time t = new Time();
        t.set(millis);
        return t;
    }

    public void dispatch(Object sender, ControllerEvent event) {
        // GO_TO is the only type that changes the view: 0 is replaced by the current view, and any
        // other differing value becomes current through setViewType, which saves the previous one.
        if (event.eventType == GO_TO) {
            // "Current" keeps the view shown; any other type becomes the view.
            if (event.viewType == 0) {
                event.viewType = viewType;
            } else if (event.viewType != viewType) {
                setViewType(event.viewType);
            }
        }
        // A start at the epoch leaves the selected time as it was; otherwise a given selected time
        // wins over the start.
        if (event.startTime != null && event.startTime.toMillis(false) != 0) {
            time.set(event.selectedTime != null ? event.selectedTime : event.startTime);
        }
        // Remembers the viewed event unless its id is -1.
        if (event.eventType == VIEW_EVENT && event.id != -1) {
            selectedEventId = event.id;
        }
        boolean handled = false;
        // A handler takes an event when its mask shares a bit with the type; mask 0x22 (GO_TO |
        // VIEW_EVENT) takes a VIEW_EVENT, since 0x22 & 2 = 2.
        if (firstHandler != null && (firstHandler.getLoaderId() & event.eventType) != 0) {
            firstHandler.onInviteChanged(event);
            handled = true;
        }
        // A copy: a handler may change the handlers while it handles the event.
        List<Map.Entry<Integer, InviteResponder>> entries =
                new ArrayList<Map.Entry<Integer, InviteResponder>>(handlers.entrySet());
        for (Map.Entry<Integer, InviteResponder> entry : entries) {
            InviteResponder handler = entry.getValue();
            if (handler != null && handler != firstHandler && (handler.getLoaderId() & event.eventType) != 0) {
                handler.onInviteChanged(event);
                handled = true;
            }
        }
        // Any handler taking the event, first or keyed, stops launch; the controller starts
        // screens only for events that no handler took.
        if (!handled) {
            launch(event);
        }
    }

    /**
     * The events no screen took: the editor, the event's own screen, the settings, the search.
     */
    private void launch(ControllerEvent event) {
        Intent intent;
        if (event.eventType == CREATE_EVENT) {
            // Needs startTime; the end is sent only when it is after the start, so a start and end
            // of 10:00 send no endTime.
            intent = new Intent(Intent.ACTION_INSERT, CalendarProviderUris.EventsTable.CONTENT_URI);
            intent.setClass(context, EditEventActivity.class);
            intent.putExtra("beginTime", event.startTime.toMillis(false));
            if (event.endTime != null && event.endTime.toMillis(false) > event.startTime.toMillis(false)) {
                intent.putExtra("endTime", event.endTime.toMillis(false));
            }
        } else if (event.eventType == EDIT_EVENT) {
            // Edit and view need both times set, and they append the event id to the events URI.
            intent = new Intent(Intent.ACTION_EDIT,
                    ContentUris.withAppendedId(CalendarProviderUris.EventsTable.CONTENT_URI, event.id));
            intent.setClass(context, EditEventActivity.class);
            intent.putExtra("beginTime", event.startTime.toMillis(false));
            intent.putExtra("endTime", event.endTime.toMillis(false));
        } else if (event.eventType == VIEW_EVENT_DETAILS || event.eventType == VIEW_EVENT) {
            intent = new Intent(Intent.ACTION_VIEW,
                    ContentUris.withAppendedId(CalendarProviderUris.EventsTable.CONTENT_URI, event.id));
            intent.setClass(context, EventInfoActivity.class);
            intent.putExtra("beginTime", event.startTime.toMillis(false));
            intent.putExtra("endTime", event.endTime.toMillis(false));
        } else if (event.eventType == LAUNCH_SETTINGS) {
            // The settings open through an action limited to the app's own package.
            intent = new Intent("com.zalrenex.maas360.android.pim.CALENDAR_SETTINGS");
            intent.setPackage(context.getPackageName());
        } else if (event.eventType == SEARCH) {
            // search logs its own failure to start, so the method returns here.
            search(event.query, event.componentName);
            return;
        } else {
            // Any other type that no handler took, such as GO_TO, UPDATE_TITLE or EVENTS_CHANGED,
            // is dropped.
            return;
        }
        // A screen that cannot start is logged, not thrown, so dispatch returns normally.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            FileLogger.logError(TAG, e, "Cannot start the screen for event type " + event.eventType);
        }
    }

    public void setViewType(int viewType) {
        // Setting the type that is already current leaves previousViewType as it was.
        if (viewType != this.viewType) {
            previousViewType = this.viewType;
            this.viewType = viewType;
        }
    }

    public int getCurrentViewType() {
        return viewType;
    }

    /** The view to come back to: the one shown, or before an event screen the one shown before. */
    public int getSavedViewType() {
        // While view 7 is shown, this returns the view before it if that is positive: previous 2
        // and current 7 give 2, while previous -1 and current 7 give 7.
        return viewType == 7 && previousViewType > 0 ? previousViewType : viewType;
    }

    public void setSelectedEventId(long eventId) {
        selectedEventId = eventId;
    }

    public long getSelectedEventId() {
        return selectedEventId;
    }

    public long getSelectedTime() {
        return time.toMillis(false);
    }

    /**
     * Asks the sync service for the calendar of every account now (the Exchange Web Services engine syncs calendars;
     * the ActiveSync one syncs no calendar items).
     */
    public void refreshCalendars() {
        for (EmailAccount account : EmailAccount.getAllAccounts(context)) {
            // Looks up each account's mailbox of type 65 and syncs it only for Exchange Web
            // Services accounts; an account with no such mailbox is skipped.
            Mailbox2 calendar = Mailbox2.findMailbox(context, account.id, 65);
            if (calendar != null && account.isEwsAccount()) {
                ExchangeService.startManualSync(calendar.id, 1, null);
            }
        }
    }

    /**
     * Opens the event search, with the query typed so far.
     */
    public void search(String query, ComponentName componentName) {
        Intent intent = new Intent(Intent.ACTION_SEARCH);
        intent.setClass(context, CalendarResultActivity.class);
        // The query goes to the result screen as EVENT_SUBJECT, passed as is even when null.
        intent.putExtra("EVENT_SUBJECT", query);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            FileLogger.logError(TAG, e, "Cannot open the event search");
        }
    }

    /**
     * The activity goes away: its handlers with it.
     */
    public void shutdown() {
        // Clears only the handlers; the controller stays in the per-Context map until unregister
        // is called.
        handlers.clear();
        firstHandler = null;
    }
}
