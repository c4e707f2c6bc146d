/*
 * Runs the calendar's main screen. It picks a main-pane fragment from a numeric view type,
 * registers that fragment and any side-pane fragments with a CalendarController as handlers, and
 * reacts to controller events by swapping panes, opening event details or retitling the action
 * bar. Each onResume starts a chain of asynchronous queries: email accounts, then synced
 * calendars, then device calendars when they are allowed, then pending invites, whose count is
 * worked out on a background thread. Each step's results go to the navigation drawer. Event
 * details parsed from a view intent wait in the pending fields until onResume hands them to the
 * controller and resets them. Preference changes, content observers, a timezone receiver and a
 * once-a-minute runnable trigger view reloads and home-clock updates; onResume registers them and
 * onPause or destroy releases them.
 */
package com.zalrenex.maas360.calendar;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zalrenex.maas360.android.pim.R;
import com.zalrenex.maas360.calendar.widget.CalendarAppWidgetProvider;
import com.zalrenex.maas360.calendar.widget.CalendarWidgetConfiguration;
import com.zalrenex.maas360.emailcommon.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import androidx.appcompat.app.ActionBar;
import unnamed.TargetRequests;
import unnamed.AppContext;
import unnamed.AssistantManager;
import unnamed.AssistantResponses;
import unnamed.AsyncContentHandler;
import unnamed.BackgroundTasks;
import unnamed.BaseListFragment;
import unnamed.CalendarHelper;
import unnamed.CalendarListFragment;
import unnamed.CalendarProviderUris;
import androidx.appcompat.app.ActionBarDrawerToggle;
import unnamed.EmailAccount;
import unnamed.FileLogger;
import unnamed.GalService;
import unnamed.InviteQueries;
import unnamed.Account2;
import unnamed.MenuHelper;
import unnamed.MiscUtils;
import unnamed.MonthViewFragment;
import unnamed.NavigationButtons;
import unnamed.NetworkUtils;
import unnamed.PermissionStore;
import unnamed.RefreshIndicator;
import unnamed.SdkActivity;
import unnamed.ViewIds3;
import unnamed.WidgetLauncher;
import unnamed.YearFragment;

@SuppressLint("InlinedApi")
public class AllInOneActivity extends SdkActivity implements CalendarController.InviteResponder,
        SharedPreferences.OnSharedPreferenceChangeListener, InviteUpdateListener, TargetRequests.Callback {

    /**
     * Set true in onSaveInstanceState and false again in onResume. While it is true, setMainPane
     * returns at once, so no fragment transaction is committed after the state has been saved.
     */
    public boolean isPaused = false;

    /**
     * Set when a view-change event carries bit 4 in extraLong. While it is set, back sends the
     * controller to startView instead of leaving the activity.
     */
    public boolean isReturnToHome = false;

    /**
     * Reloaded in onCreate, in updateHomeTime and in both runnables. The today icon, the today
     * action and onNewIntent only use it when it is non-null.
     */
    public String homeTimezone;

    /**
     * The flags from here down to showAgendaWithMonth are static and read from resource booleans
     * in callSuperOnCreate, so the last instance created sets them for every instance.
     */
    public static boolean isMultiPaneConfig;

    public static boolean isTabletConfig;

    /**
     * When true, the month view also places an AgendaFragment in the secondary pane, and every
     * other view clears that pane.
     */
    public static boolean showAgendaWithMonth;

    /**
     * Gates creation of the mini month and calendar list fragments, and all of the show/hide
     * animation in onInviteChanged.
     */
    public boolean showCalendarControls;

    /**
     * Read when an event detail event arrives: agenda shows details full screen when this is true,
     * otherwise as a dialog fragment.
     */
    public boolean agendaShowEventInfoFullScreen;

    /**
     * Same choice as the agenda flag, applied to view types 2, 3, 4, 5, 8 and 9.
     */
    public boolean showEventInfoFullScreen;

    /**
     * Duration in milliseconds of each controls slide animation.
     */
    public int controlsAnimationTime;

    /**
     * In landscape this is a fixed dimension; in portrait it is a clamped share of the screen
     * width. It is also the slide distance in landscape.
     */
    public int controlsWidth;

    /**
     * Fixed dimension, used as the slide distance in portrait and as the full height of the
     * controls container.
     */
    public int controlsHeight;

    /**
     * Null-checked before each use; its title flips between showControlsText and hideControlsText
     * in onResume.
     */
    public MenuItem hideShowControlsItem;

    /**
     * Captured in onCreateOptionsMenu and null until the menu exists, which is why
     * hideCancelMenuItem checks it.
     */
    public Menu optionsMenu;

    /**
     * Inverse of the "preferences_show_controls" preference, which defaults to true. While it is
     * true the controls stay hidden in every view and no slide animation runs.
     */
    public boolean controlsHidden;

    /**
     * Bind values for "sync_events=? AND deleted=?", so the calendar query keeps rows with
     * sync_events 1 and deleted 0.
     */
    public static final String[] calendarSelectionArgs = new String[] {
            "1", "0"
    };

    /**
     * The last column is computed in SQL: "primary" is 1 when account_name equals ownerAccount and
     * 0 otherwise.
     */
    public static final String[] calendarProjection = new String[] {
            "_id", "account_name", "ownerAccount", "calendar_displayName",
            "calendar_color", "visible", "sync_events", "(account_name=ownerAccount) AS \"primary\""
    };

    /**
     * Written by eventListHandler.loadAccounts before the calendar query starts, so
     * calendarQueryHandler always receives the accounts from the same chain run.
     */
    public List<EmailAccount> syncedCalendars;

    /**
     * This view and calendarList are shown, hidden and translated together by initializeView,
     * onInviteChanged, setControlsOffset and the animation listener.
     */
    public View miniMonth;

    public View calendarList;

    /**
     * Container whose width (landscape) or height (portrait) shrinks as the controls slide out.
     */
    public View miniMonthContainer;

    /**
     * Shown only while month has a secondary agenda fragment, and only when showAgendaWithMonth is
     * true.
     */
    public View secondaryPane;

    /**
     * Shows the time in the home timezone; it is also the Handler that posts timeUpdateRunnable.
     */
    public TextView homeTimeView;

    /**
     * True from construction and again after onPause; onResume clears it last. Preference changes
     * that arrive while it is true only set needsReload.
     */
    public boolean isInactive = true;

    /**
     * Set by onSharedPreferenceChanged while inactive; consumed and cleared by the next onResume.
     */
    public boolean needsReload = false;

    /**
     * Records the requested final state of the controls; the animation listener reads it when a
     * slide ends.
     */
    public boolean controlsVisible = true;

    /**
     * Captured once in callSuperOnCreate; setControlsOffset and the slide distance depend on it
     * for the life of the instance.
     */
    public int orientation;

    /**
     * Created once in callSuperOnCreate, only in landscape, and reused by setControlsOffset for
     * every animation frame.
     */
    public LinearLayout.LayoutParams landscapeLayoutParams;

    /**
     * Created on the first portrait animation frame and then reused.
     */
    public LinearLayout.LayoutParams portraitLayoutParams;

    public Toolbar toolbar;

    public DrawerLayout drawerLayout;

    public ActionBar actionBar;

    public ActionBarDrawerToggle drawerToggle;

    /**
     * Rebuilt on every onPostResume and created on demand by setMainPane. Receives every query
     * result, calendar toggle and view type.
     */
    public DrawerFragment drawerFragment;

    /**
     * Besides checking that calendars exist, it is the Handler that MiscUtils schedules and
     * cancels refreshRunnable on.
     */
    public AccountQueryHandler accountQueryHandler;

    /**
     * Token of the latest query in the resume chain; each step overwrites it. onPause cancels it
     * on calendarQueryHandler.
     */
    public int pendingQueryToken;

    /**
     * Runs the synced-calendar query in the chain and also the asynchronous visibility update for
     * toggled calendars.
     */
    public AsyncContentHandler calendarQueryHandler;

    /**
     * Token of the last calendar visibility update, kept so onPause can cancel it.
     */
    public int calendarQueryToken;

    public AsyncContentHandler eventListHandler;

    public AsyncContentHandler calendarListHandler;

    public AsyncContentHandler inviteCountHandler;

    public String showControlsText;

    public String hideControlsText;

    /**
     * Obtained in callSuperOnCreate; many lifecycle methods return early while it is null.
     */
    public CalendarController controller;

    public ImageButton newEventButton;

    public FloatingActionButton assistantButton;

    public ContentResolver contentResolver;

    /**
     * The view that back returns to from view 7 or when isReturnToHome is set. setMainPane keeps
     * it up to date.
     */
    public int startView;

    /**
     * Registered in each onResume with refreshRunnable as its action and unregistered in onPause.
     */
    public BroadcastReceiver timeZoneReceiver;

    /**
     * Holds a single callback; each setTargetListener call replaces the previous one, and
     * onActivityResult forwards results to it.
     */
    public TargetRequests.TargetListener activityResultCallback;

    // These are set if an event intent was received
    public long pendingEventId = -1;

    /**
     * A value of -1 means no pending event. The pending fields are filled by parseEventIntent and
     * read and reset by onResume.
     */
    public long pendingBeginTime = -1;

    public long pendingEndTime = -1;

    public long pendingSeriesEndTime = -1;

    /**
     * Packed together with pendingAllDay by encodeAttendeeFlags when the pending event is
     * dispatched.
     */
    public int pendingAttendeeStatus = 0;

    public boolean pendingAllDay = false;

    public boolean pendingStartDialog = false;

    /**
     * A value of -1 means the event view did not come from a notification.
     */
    public int pendingNotificationId = -1;

    /**
     * Saved-state key; onSaveInstanceState stores the selected event id under it for view 7 and
     * the agenda's last shown event for view 1.
     */
    private static final String KEY_EVENT_ID = "key_event_id";

    private static final String KEY_RESTORE_TIME = "key_restore_time";

    private static final String KEY_RESTORE_VIEW = "key_restore_view";

    /**
     * Starts at 0, which no case in setMainPane's switch uses, so the first call always records a
     * change.
     */
    public int currentView;

    /**
     * Passed only to the day time view; it comes from the "EVENT_TITLE" extra or from saved state
     * and is saved only when non-empty.
     */
    public String eventTitle = "";

    /**
     * Adds an extra menu resource when it supplies one, and handles any option item this activity
     * does not recognise.
     */
    public MenuHelper menuHelper = new MenuHelper();

    /**
     * Created and registered in callSuperOnCreate and unregistered in callSuperOnDestroy. It
     * decides whether the refresh item shows progress and whether refresh is ignored.
     */
    public RefreshIndicator refreshIndicator = null;


    @Override
    public long getLoaderId() {
        return 17442L;
    }

    /**
     * setMainPane calls this for every view except 1. It returns quietly when the menu or the item
     * does not exist yet.
     */
    public final void hideCancelMenuItem() {
        if (optionsMenu == null) {
            return;
        }
        MenuItem editMenu = optionsMenu.findItem(ViewIds3.action_cancel);
        if (editMenu != null) {
            editMenu.setVisible(false);
        }
    }

    /**
     * Triggered by calendarObserver. Sends controller event 128 with no times and event id -1.
     */
    public void reloadCalendars() {
        controller.sendEvent(this, 128L, null, null, -1L, 0, null);
    }

    /**
     * Builds one transaction holding the mini month and calendar list (when controls are shown)
     * plus the main pane, and commits it once. Each side fragment is registered with the
     * controller under its container id. It is called from callSuperOnCreate, from onResume when a
     * reload is pending, and on relevant preference changes.
     */
    public final void initializeView(long time, int viewType, Bundle icicle) {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("AllInOneActivity", "Initializing to " + time + " for view " + viewType);
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (showCalendarControls) {
            MonthViewFragment miniMonth = new MonthViewFragment(time, true);
            ft.replace(ViewIds3.mini_month, miniMonth);
            controller.addHandler(ViewIds3.mini_month, miniMonth);
            CalendarListFragment calendarList = new CalendarListFragment();
            ft.replace(ViewIds3.calendar_list, calendarList);
            controller
                    .addHandler(ViewIds3.calendar_list, calendarList);
        }
        // View 7 always hides the side controls, even on layouts that normally show them.
        if (!showCalendarControls || viewType == 7) {
            this.miniMonth.setVisibility(View.GONE);
            this.calendarList.setVisibility(View.GONE);
        }
        if (viewType == 7) {
            SharedPreferences prefs = MiscUtils.getPreferences(this);
            // Remembers the preferred start view (default 2) so back from view 7 has somewhere to
            // return.
            startView = prefs.getInt("preferred_startView", 2);
            // Extract event id if any
            long eventId = -1;
            Intent intent = getIntent();
            Uri data = intent.getData();
            try {
                if (data != null) {
                    // A last path segment that is not a number throws here, leaving eventId at -1.
                    eventId = Long.parseLong(data.getLastPathSegment());
                } else {
                    if (icicle != null && icicle.containsKey(KEY_EVENT_ID)) {
                        eventId = icicle.getLong(KEY_EVENT_ID);
                    }
                }
            } catch (NumberFormatException e) {
                if (FileLogger.isVerboseEnabled()) {
                    FileLogger.logDebug("AllInOneActivity", "Create new event");
                }
            }
            long begin = intent.getLongExtra("beginTime", -1);
            long end = intent.getLongExtra("endTime", -1);

            CalendarController.ControllerEvent event = new CalendarController.ControllerEvent();
            if (end != -1) {
                event.endTime = new Time();
                event.endTime.set(end);
            }
            if (begin != -1) {
                event.startTime = new Time();
                event.startTime.set(begin);
            }
            event.id = eventId;
            controller.setViewType(viewType);
            controller.setSelectedEventId(eventId);
        } else {
            startView = viewType;
        }
        // force is true so the main pane is rebuilt even when currentView already equals viewType,
        // for example after a preference-driven reload.
        setMainPane(ft, ViewIds3.main_pane, viewType, time, true);
        ft.commit();

        // The time is interpreted in the home timezone, not the device zone.
        Time t = new Time(homeTimezone);
        t.set(time);
        // When agenda is restored from saved state, the saved event id goes along with the
        // navigation event, which lets agenda come back on the last event it showed.
        if (viewType == 1 && icicle != null) {
            controller.sendEvent(this, 32L, t, null,
                    icicle.getLong(KEY_EVENT_ID, -1), viewType, null);
        } else {
            // Go to the specified time and create a view, unless the event view is shown
            if (viewType != 7) {
                controller.sendEvent(this, 32L, t, null, -1, viewType, null);
            }
        }
    }

    // Extracts the event id and extras from an event view intent and returns its begin time
    public final long parseEventIntent(Intent intent) {
        long millis = -1;
        Uri data = intent.getData();
        // Accepts only hierarchical URIs with exactly two path segments, the first being "events".
        // For example, a path of events/42 sets pendingEventId to 42 and returns the beginTime
        // extra. Any other shape, or a non-numeric id, leaves millis at -1 so the caller falls
        // back to getStartTimeFromIntent, and leaves pendingEventId untouched.
        if (data != null && data.isHierarchical()) {
            List<String> path = data.getPathSegments();
            if (path.size() == 2 && path.get(0).equals("events")) {
                try {
                    pendingEventId = Long.valueOf(data.getLastPathSegment());
                    if (pendingEventId != -1) {
                        // Missing time extras default to 0, not -1, so they still pass the -1
                        // checks in onResume.
                        pendingBeginTime = intent.getLongExtra("beginTime", 0);
                        pendingEndTime = intent.getLongExtra("endTime", 0);
                        pendingSeriesEndTime = intent.getLongExtra("seriesEndTime", 0);
                        pendingAttendeeStatus = intent.getIntExtra("attendeeStatus", 0);
                        pendingAllDay = intent.getBooleanExtra("allDay", false);
                        pendingStartDialog = intent.getBooleanExtra("startDial", false);
                        pendingNotificationId =
                                intent.getIntExtra("notificationId", -1);
                        millis = pendingBeginTime;
                    }
                } catch (NumberFormatException e) {
                    // Ignore if we cannot parse the path
                }
            }
        }

        return millis;
    }

    /**
     * When ft is null the method opens and commits its own transaction; otherwise the caller
     * commits. It does nothing while paused, or when force is false and viewType equals
     * currentView, so reselecting the shown view does not rebuild it.
     */
    public final void setMainPane(FragmentTransaction ft, int id, int viewType, long time, boolean force) {
        if (isPaused) {
            return;
        }
        if (!force && currentView == viewType) {
            return;
        }

        boolean doCommit = false;
        if (ft == null) {
            doCommit = true;
            ft = getSupportFragmentManager().beginTransaction();
        }

        boolean withAnimation = true;
        Fragment frag = null;
        Fragment secFrag = null;
        // Check to see if we are changing the view to/from a month view, if so
        // do not animate
        // the transition.
        if (viewType == 5 || currentView == 5) {
            withAnimation = false;
        }
        int fabVisibility = View.VISIBLE;

        androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
        // Leaving agenda: the agenda fragment removes its own child fragments before it is
        // replaced.
        if (currentView == 1) {
            Fragment agendaFragment = fragmentManager.findFragmentById(id);
            if (agendaFragment instanceof com.zalrenex.maas360.calendar.agenda.AgendaFragment) {
                ((com.zalrenex.maas360.calendar.agenda.AgendaFragment) agendaFragment).removeFragments(fragmentManager);
            }
        }
        // keep track of current view, but only if view has really changed.
        if (viewType != currentView) {
            // startView takes the outgoing view only when that view is positive and not 7. For
            // example, going from week (3) to 7 sets startView to 3, and a later move from 7 to
            // another view keeps it at 3.
            if ( currentView != 7 && this.currentView > 0) {
                startView = currentView;
            }
            currentView = viewType;
        }

        // Create new Fragment
        switch (viewType) {
            // Types 2, 3, 4 and 9 all use TimeViewFragment, with second arguments 1, 7, 3 and 5;
            // only type 2 receives eventTitle.
            case 1:
                frag = new com.zalrenex.maas360.calendar.agenda.AgendaFragment(time, false);
                break;
            case 2:
                frag = new TimeViewFragment(eventTitle, time, 1);
                break;
            case 3:
                frag = new TimeViewFragment(time, 7);
                break;
            case 4:
                frag = new TimeViewFragment(time, 3);
                break;
            case 9:
                frag = new TimeViewFragment(time, 5);
                break;

            case 5:
                frag = new MonthViewFragment(time, false);
                if (showAgendaWithMonth) {
                    secFrag = new com.zalrenex.maas360.calendar.agenda.AgendaFragment(time, false);
                }
                break;
            // Types 6 and 8 hide the new-event button, and the assistant button along with it.
            case 6:
                fabVisibility = View.GONE;
                frag = new YearFragment();
                break;
            case 8: {
                fabVisibility = View.GONE;
                // An invites fragment already in the pane is reused rather than recreated.
                frag = fragmentManager.findFragmentById(id);
                if (frag instanceof InvitesFragment) {
                    break;
                } else {
                    frag = new InvitesFragment();
                }
                break;
            }
            // Any other view type throws, so callers must pass one of the values handled above.
            default:
                throw new IllegalArgumentException("Must be Agenda, Day, Week, or Month ViewType, not "
                        + viewType);
        }
        if(viewType != 1) {
            hideCancelMenuItem();
        }

        // Month transitions in either direction skip the transition set here.
        if (withAnimation) {
            ft.setTransition(4099);
        }

        ft.replace(id, frag);

        // The secondary pane is managed only on layouts that show agenda with month. Any view
        // other than month removes the old secondary fragment and its controller handler.
        if (showAgendaWithMonth) {
            if (secFrag != null) {
                ft.replace(ViewIds3.secondary_pane, secFrag);
                secondaryPane.setVisibility(View.VISIBLE);
            } else {
                secondaryPane.setVisibility(View.GONE);
                Fragment oldSecondary = fragmentManager.findFragmentById(ViewIds3.secondary_pane);
                if (oldSecondary != null) {
                    ft.remove(oldSecondary);
                }
                controller.removeHandler(ViewIds3.secondary_pane);
            }
        }

        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("AllInOneActivity", "Adding handler with viewId " + id + " and type " + viewType);
        }
        // Every fragment created above is cast to InviteResponder, so each such type must
        // implement it.
        controller.addHandler(id, (CalendarController.InviteResponder) frag);
        controller.setViewType(viewType);

        if (secFrag != null) {
            controller.addHandler(ViewIds3.secondary_pane, (CalendarController.InviteResponder) secFrag);
        }
        if (doCommit) {
            if (FileLogger.isVerboseEnabled()) {
                FileLogger.logDebug("AllInOneActivity", "setMainPane AllInOne=" + this + " finishing:" + isFinishing());
            }
            ft.commit();
        }

        // The drawer is created here only if it is missing; onPostResume replaces it after each
        // resume.
        if (drawerFragment == null) {
            drawerFragment = new DrawerFragment();
            getSupportFragmentManager().beginTransaction().add(ViewIds3.navigation_drawer, drawerFragment).commit();

        }

        newEventButton.setVisibility(fabVisibility);

        // The assistant button appears only when the new-event button is visible and
        // AssistantManager reports it is enabled.
        if (fabVisibility!=View.GONE) {
            showHideAssistantButton();
        } else {
            assistantButton.setVisibility(View.GONE);
        }

        // If the drawer's adapter does not exist yet, the view type is kept in a field and applied
        // in onActivityCreated.
        drawerFragment.setViewType(viewType);
    }

    private void showHideAssistantButton() {
        if (AssistantManager.getInstance() != null && AssistantManager.getInstance().isEnabled()) {
            assistantButton.setVisibility(View.VISIBLE);
        } else {
            assistantButton.setVisibility(View.GONE);
        }
    }


    /**
     * Acts only on event type 1024, and only once an action bar exists. The invites view gets a
     * fixed title. An extraLong of -1 shows just the year; any other extraLong is used as the
     * formatting flags for the range from startTime to endTime, or for startTime alone when there
     * is no end.
     */
    public final void updateTitle(CalendarController.ControllerEvent event) {
        if (event.eventType == 1024L && actionBar != null) {

            if (currentView == 8) {
                setTitle(getResources().getString(R.string.invites_view));
                return;
            }

            if (event.extraLong == -1) {
                // A Time object without format flags, just show the year
                getSupportActionBar().setTitle(Integer.toString(event.startTime.year));
                return;
            }

            long formatFlags = event.extraLong;

            long millis = event.startTime.toMillis(false);
            String title;
            if (event.endTime != null) {
                long end = event.endTime.toMillis(false);
                title = MiscUtils.formatTimeRange(this, millis, end, (int) formatFlags);
            } else {
                title = MiscUtils.formatTimeRange(this, millis, millis, (int)formatFlags);
            }

            // Show week number in header view
            if (currentView == 3 && isTabletConfig && MiscUtils.isWeekNumberEnabled(this)) {
                if (event.selectedTime != null) {
                    millis = event.selectedTime.toMillis(true);
                }
                // toMillis returns -1 when the time cannot be computed, and then no week prefix is
                // added.
                if (millis != -1) {
                    int weekNumber = MiscUtils.getWeekNumber(millis, this);
                    StringBuffer stringBuffer = new StringBuffer();
                    Resources res = getResources();
                    String weekString =
                            res.getQuantityString(R.plurals.weekN, weekNumber, weekNumber);
                    // capitalize the first letter and lowercase the rest
                    title = stringBuffer.append(weekString.substring(0, 1).toUpperCase())
                            .append(weekString.substring(1).toLowerCase())
                            .append(", ").append(title).toString();
                }
            }
            getSupportActionBar().setTitle(title);
            updateHomeTime();
        }
    }

    /**
     * Shows the clock only in views 1, 2 and 3, and only when the home timezone differs from the
     * device timezone. The clock text is the formatted time plus the zone's short display name, in
     * 24-hour form when the system uses it.
     */
    public final void updateHomeTime() {
        homeTimezone = MiscUtils.loadHomeTimezone(this, timeUpdateRunnable);
        if (homeTimeView == null) return;

        if ((currentView == 2 || currentView == 3 || currentView == 1) && !TextUtils.equals(homeTimezone, Time.getCurrentTimezone())) {
            Time time = new Time(homeTimezone);
            time.setToNow();
            long millis = time.toMillis(true);
            boolean isDST = time.isDst != 0;
            int flags = DateUtils.FORMAT_SHOW_TIME;
            if (DateFormat.is24HourFormat(this)) {
                flags |= DateUtils.FORMAT_24HOUR;
            }
            String timeString = MiscUtils.formatTimeRange(this, millis, millis, flags) + " " +
                    TimeZone.getTimeZone(homeTimezone).getDisplayName(isDST, TimeZone.SHORT, Locale.getDefault());

            homeTimeView.setText(timeString);
            homeTimeView.setVisibility(View.VISIBLE);
            // Removing the pending runnable first keeps a single minute-tick chain, since
            // timeUpdateRunnable calls back into this method.
            homeTimeView.removeCallbacks(timeUpdateRunnable);
            // Waits until the next minute boundary. For example, 12,345 ms into a minute gives a
            // delay of 60000 - 12345 = 47655 ms.
            long delay = 60000 - millis % 60000;
            homeTimeView.postDelayed(timeUpdateRunnable, delay);
        } else {
            homeTimeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onInviteChanged(CalendarController.ControllerEvent event) {
        // Bit 4 of extraLong marks a navigation that back should undo. Otherwise the flag is
        // cleared only when the view type actually changes to something other than 7.
        if (event.eventType == 32L) {
            if ((event.extraLong & 4L) != 0)
                isReturnToHome = true;

            //reset if this is not a new view
            else if (event.viewType != controller.getCurrentViewType() && event.viewType != 7)
                isReturnToHome = false;

            // Captured before setMainPane overwrites currentView, so the code below can tell which
            // view the controls are coming back from.
            int previousView = currentView;
            setMainPane(null, ViewIds3.main_pane, event.viewType, event.startTime
                    .toMillis(false), false);
            if (showCalendarControls) {
                // The slide distance is the controls height in portrait and the controls width in
                // landscape.
                int targetSize = controlsHeight;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    targetSize = controlsWidth;
                }

                // Agenda and month views hide the controls
                boolean showButton = event.viewType == 1
                        || event.viewType == 5;
                if ( hideShowControlsItem != null ) {
                    hideShowControlsItem.setVisible(!showButton);
                    hideShowControlsItem.setEnabled(!showButton);
                }

                // Hiding: controls that are already hidden by preference are simply set to GONE.
                // Otherwise they slide from offset 0 to the full size, and the listener sets GONE
                // at the end because controlsVisible is now false.
                if (showButton || controlsHidden) {
                    controlsVisible = false;
                    if (!controlsHidden) {
                        // If we should hide controls, animate them away
                        ObjectAnimator controlsAnimation =
                                ObjectAnimator.ofInt(this, "controlsOffset", 0, targetSize);
                        controlsAnimation.addListener(controlsAnimationListener);
                        controlsAnimation.setDuration(controlsAnimationTime);
                        // setFrameDelay is static and applies to every animator in the process.
                        ValueAnimator.setFrameDelay(0);
                        controlsAnimation.start();
                    } else {
                        miniMonth.setVisibility(View.GONE);
                        calendarList.setVisibility(View.GONE);
                        miniMonthContainer.setVisibility(View.GONE);
                    }
                } else {
                    // Showing: the views become visible at once and slide back in only when
                    // returning from month or agenda, the views that slid them out.
                    controlsVisible = true;
                    miniMonth.setVisibility(View.VISIBLE);
                    calendarList.setVisibility(View.VISIBLE);
                    miniMonthContainer.setVisibility(View.VISIBLE);
                    // Animate them only if the current view is month or agenda
                    if (!controlsHidden &&
                            (previousView == 5 ||
                                    previousView == 1)) {
                        ObjectAnimator controlsAnimation =
                                ObjectAnimator.ofInt(this, "controlsOffset", targetSize, 0);
                        controlsAnimation.setDuration(controlsAnimationTime);
                        ValueAnimator.setFrameDelay(0);
                        controlsAnimation.start();
                    }
                }
            }
        } else if (event.eventType == 2L) {
            // Switch the view to get out of the way, then show the event details
            Time startTime = event.selectedTime;
            // Outside agenda, the controller is first asked to move to the selected time, with
            // view type 0, before the details appear.
            if (startTime != null && currentView != 1) {
                controller.sendEvent(this, 32L, startTime, startTime, -1, 0, event.seriesEndTime);
            }
            // The local named viewType holds the attendee response, passed on as attendeeStatus.
            int viewType = event.getAttendeeResponse();
            // Full screen applies to agenda when the agenda flag is set, and to views 2, 3, 4, 5,
            // 8 and 9 when the general flag is set. Otherwise a dialog fragment is placed at the
            // event's x and y, offset by the action bar height. Both paths read endTime and
            // seriesEndTime, so type 2 events must carry them.
            if ( (currentView ==
                    1 && agendaShowEventInfoFullScreen) || ((currentView == 2 ||
                    currentView == 4 ||
                    currentView == 9 ||
                    currentView == 3 ||
                    currentView == 5 ||
                    currentView == 8) && showEventInfoFullScreen))
            {
                Intent eventIntent = new Intent(Intent.ACTION_VIEW);
                eventIntent.setData(ContentUris.withAppendedId(CalendarProviderUris.EventsTable.CONTENT_URI, event.id));
                eventIntent.setClass(this, EventInfoActivity.class);
                eventIntent.putExtra("beginTime", event.startTime.toMillis(false));
                eventIntent.putExtra("endTime", event.endTime.toMillis(false));
                eventIntent.putExtra("seriesEndTime", event.seriesEndTime.toMillis(false));
                eventIntent.putExtra("attendeeStatus", viewType);

                startActivity(eventIntent);
            } else {
                EventInfoFragment eventInfo = new EventInfoFragment(this,
                        event.id,
                        event.startTime.toMillis(false),
                        event.endTime.toMillis(false),
                        event.seriesEndTime.toMillis(false),
                        viewType,
                        true,
                        1,
                        event.startDialog,
                        event.notificationId);

                eventInfo.setDialogParams(
                        event.x,
                        event.y, actionBar.getHeight());

                androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                // Any earlier details dialog is removed in the same transaction, so at most one
                // fragment with this tag is added at a time.
                Fragment prev = fragmentManager.findFragmentByTag("EventInfoFragment");
                if (prev != null && prev.isAdded()) {
                    ft.remove(prev);
                }
                ft.add(eventInfo, "EventInfoFragment");
                ft.commit();
            }
        } else if (event.eventType == 1024L) {
            updateTitle(event);
        } else if (event.eventType == 16384L) {
            // Uses the same invite selection as the end of the resume query chain; the result
            // lands in inviteCountHandler.
            inviteCountHandler.startQuery(inviteCountHandler.nextToken(), null,
                    Account2.EmailMessage2.CONTENT_URI, InviteQueries.INVITE_PROJECTION,
                    "(flags & 4) != 0 AND inviteResponse != 1 AND mailboxKey IN (SELECT _id FROM Mailbox WHERE type=0)",
                    null, null);
        }
        updateHomeTime();
    }

    @Override
    public void onInviteUpdate(DrawerAdapter.DrawerItem item) {
        FragmentTransaction ft;
        if (item.getType() == 1) {
            DrawerAdapter.ViewItem viewItem = (DrawerAdapter.ViewItem) item;
            switch (viewItem.viewType) {
                case INVITES:
                    ft = null;
                    setMainPane(ft, ViewIds3.main_pane, 8, System.currentTimeMillis(), false);
                    break;
                case AGENDA:
                    ft = null;
                    setMainPane(ft, ViewIds3.main_pane, 1, System.currentTimeMillis(), false);
                    break;
                case DAY:
                    ft = null;
                    setMainPane(ft, ViewIds3.main_pane, 2, System.currentTimeMillis(), false);
                    break;
                case THREE_DAY:
                    ft = null;
                    setMainPane(ft, ViewIds3.main_pane, 4, System.currentTimeMillis(), false);
                    break;
                case WORK_WEEK:
                    ft = null;
                    setMainPane(ft, ViewIds3.main_pane, 9, System.currentTimeMillis(), false);
                    break;
                case WEEK:
                    ft = null;
                    setMainPane(ft, ViewIds3.main_pane, 3, System.currentTimeMillis(), false);
                    break;
                case MONTH:
                    ft = null;
                    setMainPane(ft, ViewIds3.main_pane, 5, System.currentTimeMillis(), false);
                    break;
                case YEAR:
                    ft = null;
                    setMainPane(ft, ViewIds3.main_pane, 6, System.currentTimeMillis(), false);
                    break;
                default:
                    break;
            }
            drawerLayout.closeDrawers();
        } else if (item.getType() == 3) {
            FileLogger.logDebug("AllInOneActivity", "Toggling calendar " + ((DrawerAdapter.CalendarItem) item).getDisplayName(getApplicationContext()));
            // XOR with 1 flips the flag, so a visible calendar (1) becomes 0. Hiding is refused
            // with a toast, and nothing is written, while the drawer reports view type 1.
            int visible = ((DrawerAdapter.CalendarItem) item).isVisible() ^ 1;
            if (visible == 0 && drawerFragment.getViewType() == 1) {
                Toast.makeText(getApplicationContext(), R.string.at_least_one_calendar_required, Toast.LENGTH_SHORT).show();
            } else {
                long id = ((DrawerAdapter.CalendarItem) item).getCalendarId();
                Uri uri = ContentUris.withAppendedId(CalendarProviderUris.CalendarsTable.CONTENT_URI, id);
                ContentValues values = new ContentValues();
                values.put("visible", Integer.valueOf(visible));
                calendarQueryToken = calendarQueryHandler.nextToken();
                // The provider row is updated asynchronously, and the drawer item is updated right
                // away without waiting for the write.
                calendarQueryHandler.startUpdate(calendarQueryToken, null, uri, values, null, null, 0L);
                drawerFragment.updateEventStatus(id, visible, item.getType());
            }
        } else if (item.getType() == 6) {
            FileLogger.logDebug("AllInOneActivity", "Toggling calendar " + ((DrawerAdapter.CalendarItem) item).getDisplayName(getApplicationContext()));
            int visible = 1 ^ ((DrawerAdapter.CalendarItem) item).isVisible();
            long id = ((DrawerAdapter.CalendarItem) item).getCalendarId();
            String calId = Long.toString(id);
            // Type 6 calendars are switched on and off through a string-set preference of disabled
            // ids, edited on a copy. Writing it fires onSharedPreferenceChanged, which reloads the
            // views.
            Set<String> disabledCalendarIds = new HashSet<String>(MiscUtils.getStringSetPref(getApplicationContext(), "preferences_disabled_calendars",
                    Collections.emptySet()));
            if (visible == 0) {
                disabledCalendarIds.add(calId);
            } else {
                disabledCalendarIds.remove(calId);
            }
            MiscUtils.putStringSetPref(getApplicationContext(), "preferences_disabled_calendars", disabledCalendarIds);
            drawerFragment.updateEventStatus(id, visible, item.getType());
        } else if (item.getType() == 5) {
            // The settings intent is limited to this app's own package.
            Intent calendarSettingsIntent = new Intent("com.zalrenex.maas360.android.pim.CALENDAR_SETTINGS");
            calendarSettingsIntent.setPackage(getPackageName());
            startActivity(calendarSettingsIntent);
            drawerLayout.closeDrawers();
        }
    }

    @Override
    public void setTargetListener(TargetRequests.TargetListener callback) {
        activityResultCallback = callback;
    }

    public void handleSelectSyncedCalendarsClicked(View v) {
        // Sends controller event 64 with extra value 2 and no times.
        controller.sendEventExtended(this, 64L, null, null,
                null, 0L, 0, 2L, null, null, null);
    }

    @Override
    public void callSuperOnCreate(Bundle icicle) {

        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.callSuperOnCreate(icicle);


        accountQueryHandler = new AccountQueryHandler(getContentResolver());
        // Second step of the chain. It hands the synced calendars and the accounts to the drawer,
        // closes the cursor, then queries device calendars if personal calendars are enabled and
        // allowed, and otherwise goes straight to counting invites.
        calendarQueryHandler = new AsyncContentHandler(this) {
            @Override
            public void onQueryComplete(int token, Object cookie, Cursor cursor) {
                if (drawerFragment != null) {
                    drawerFragment.updateEventsList(cursor, syncedCalendars);
                }
                // The cursor is closed right after the drawer call, so the drawer must copy what
                // it needs before that call returns.
                cursor.close();

                if (MiscUtils.isPersonalCalendarEnabled(getContext())) {
                    if (PermissionStore.hasPermission(AppContext.getContext(), "android.permission.READ_CALENDAR")) {
                        pendingQueryToken = calendarListHandler.nextToken();
                        calendarListHandler.startQuery(pendingQueryToken, null, CalendarHelper.calendarUri, CalendarHelper.calendarProjection,
                                "sync_events=? AND deleted=?", CalendarHelper.visibleValues, null);
                    } else {
                        FileLogger.logWarning("AllInOneActivity", "READ CALENDAR permission denied");
                        // Without READ_CALENDAR, the personal-calendar preference is turned off
                        // and the chain skips to counting invites.
                        MiscUtils.putBooleanPref(getContext(), "preferences_show_personal_calendar", false);
                        pendingQueryToken = inviteCountHandler.nextToken();
                        inviteCountHandler.startQuery(pendingQueryToken, null, Account2.EmailMessage2.CONTENT_URI,
                                InviteQueries.INVITE_PROJECTION,
                                "(flags & 4) != 0 AND inviteResponse != 1 AND mailboxKey IN (SELECT _id FROM Mailbox WHERE type=0)",
                                null, null);
                    }
                } else {
                    pendingQueryToken = inviteCountHandler.nextToken();
                    inviteCountHandler.startQuery(pendingQueryToken, null, Account2.EmailMessage2.CONTENT_URI,
                            InviteQueries.INVITE_PROJECTION,
                            "(flags & 4) != 0 AND inviteResponse != 1 AND mailboxKey IN (SELECT _id FROM Mailbox WHERE type=0)",
                            null, null);
                }
            }
        };

        // Third step: passes the device calendars to the drawer, then starts counting invites.
        calendarListHandler = new AsyncContentHandler(this) {
            @Override
            public void onQueryComplete(int token, Object cookie, Cursor cursor) {
                if (drawerFragment != null) {
                    drawerFragment.updateInvitesCursor(cursor);
                }
                cursor.close();
                pendingQueryToken = inviteCountHandler.nextToken();
                inviteCountHandler.startQuery(pendingQueryToken, null, Account2.EmailMessage2.CONTENT_URI,
                        InviteQueries.INVITE_PROJECTION,
                        "(flags & 4) != 0 AND inviteResponse != 1 AND mailboxKey IN (SELECT _id FROM Mailbox WHERE type=0)",
                        null, null);
            }
        };
        // First step, started in onResume: loads every account row into syncedCalendars and then
        // queries synced calendars.
        eventListHandler = new AsyncContentHandler(this) {
            @Override
            public void onQueryComplete(int token, Object cookie, Cursor cursor) {
                loadAccounts(cursor);
                pendingQueryToken = calendarQueryHandler.nextToken();
                calendarQueryHandler.startQuery(pendingQueryToken, null,
                        CalendarProviderUris.CalendarsTable.CONTENT_URI, calendarProjection,
                        "sync_events=? AND deleted=?",
                        calendarSelectionArgs, null);
            }

            public final void loadAccounts(Cursor cursor) {
                List<EmailAccount> accounts = new ArrayList<>();
                while (cursor.moveToNext()) {
                    EmailAccount account = new EmailAccount();
                    account.loadFromCursor(cursor);
                    accounts.add(account);
                }
                cursor.close();
                syncedCalendars = accounts;
            }
        };

        // Last step. The launching intent can limit the count to today's invites or to one sender.
        // The cursor is handed to a worker thread, which closes it in finally; the count is posted
        // back to the UI thread, and a failure only logs without changing the drawer.
        inviteCountHandler = new AsyncContentHandler(this) {
            @Override
            public void onQueryComplete(int token, Object cookie, final Cursor cursor) {
                boolean todayOnly = false;
                String fromAddress = null;
                Intent intent = AllInOneActivity.this.getIntent();
                if (intent != null) {
                    if ("ACTION_TODAY_ONLY_INVITES".equals(intent.getAction())) {
                        todayOnly = true;
                    } else if ("ACTION_INVITES_FROM_ADDRESS".equals(intent.getAction())) {
                        fromAddress = intent.getStringExtra("MESSAGE_FROM");
                    }
                }
                final boolean onlyToday = todayOnly;
                final String address = fromAddress;
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            final int count = InviteQueries.getInvites(getContext(), cursor, onlyToday, address).size();
                            AllInOneActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (drawerFragment != null) {
                                        drawerFragment.updateInvitesCount(count);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            FileLogger.logError("AllInOneActivity", "Exception while loading invites count");
                        } finally {
                            cursor.close();
                        }
                    }
                }.start();

            }
        };
        controller = CalendarController.getInstance(this);

        int viewType = -1;

        long timeMillis = -1;
        Intent intent = getIntent();

        // A saved state restores time, view and title. A fresh start reads a view intent first and
        // falls back to the intent's start time; a missing view type then becomes the default
        // view.
        if (icicle != null) {
            timeMillis = icicle.getLong(KEY_RESTORE_TIME);
            viewType = icicle.getInt(KEY_RESTORE_VIEW, -1);
            eventTitle = icicle.getString("EVENT_TITLE", eventTitle);
        } else {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                timeMillis = parseEventIntent(intent);
            }
            if (timeMillis == -1) {
                timeMillis = MiscUtils.getStartTimeFromIntent(intent);
            }
            Bundle extras = intent.getExtras();
            if (extras != null) {
                eventTitle = extras.getString("EVENT_TITLE");
            }

        }
        if (viewType == -1)
            viewType = MiscUtils.getDefaultViewType(this);

        homeTimezone = MiscUtils.loadHomeTimezone(this, timeUpdateRunnable);

        Time time = new Time(homeTimezone);
        time.set(timeMillis);

        if (FileLogger.isVerboseEnabled()) {
            // Test for incorrect intent
            if (icicle != null && intent != null) {
                FileLogger.logDebug("AllInOneActivity", "both, icicle:" + icicle.toString() + "  intent:"
                        + intent.toString());
            } else {
                FileLogger.logDebug("AllInOneActivity", "not both, icicle:" + icicle + " intent:"
                        + intent);
            }
        }

        Resources res = getResources();
        hideControlsText = res.getString(R.string.hide_controls);
        showControlsText = res.getString(R.string.show_controls);

        // Parse relevant configurations before inflating the layout
        orientation = res.getConfiguration().orientation;
        // In portrait the controls take 45% of the screen width, clamped between the minimum and
        // maximum dimensions. For example, a 1080 px wide screen gives 486, which stays 486 if the
        // limits are 400 and 600.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            controlsWidth = (int) res.getDimension(R.dimen.calendar_controls_width);
            // Initialize the LinearLayout.LayoutParams once
            if (landscapeLayoutParams == null) {
                landscapeLayoutParams = new LinearLayout.LayoutParams(controlsWidth, 0);
            }
        } else {
            // Width is a percentage based on the screen
            // Height stays fixed
            int screenWidth = res.getDisplayMetrics().widthPixels;
            controlsWidth =
                    Math.max(screenWidth * 45 / 100,
                            (int) res.getDimension(R.dimen.min_portrait_calendar_controls_width));
            controlsWidth =
                    Math.min(controlsWidth,
                            (int) res.getDimension(R.dimen.max_portrait_calendar_controls_width));
        }
        controlsHeight = (int) res.getDimension(R.dimen.calendar_controls_height);
        controlsHidden = !MiscUtils.getBooleanPref(this,
                "preferences_show_controls", true);
        isMultiPaneConfig = MiscUtils.getConfigBoolean(this, R.bool.multiple_pane_config);
        isTabletConfig = MiscUtils.getConfigBoolean(this, R.bool.tablet_config);
        showAgendaWithMonth = MiscUtils.getConfigBoolean(this, R.bool.show_agenda_with_month);
        showCalendarControls = MiscUtils.getConfigBoolean(this, R.bool.show_calendar_controls);
        agendaShowEventInfoFullScreen = MiscUtils.getConfigBoolean(this,
                R.bool.agenda_show_event_info_full_screen);

        showEventInfoFullScreen = MiscUtils.getConfigBoolean(this,
                R.bool.show_event_info_full_screen);
        controlsAnimationTime = res.getInteger(R.integer.calendar_controls_animation_time);
        MiscUtils.setMultiPaneConfig(isMultiPaneConfig);

        // The views must be found before initializeView runs, because it changes the visibility of
        // miniMonth and calendarList.
        setContentView(R.layout.all_in_one);
        toolbar = findViewById(ViewIds3.maas_common_toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(ViewIds3.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open_navigation_drawer, R.string.close_navigation_drawer);
        drawerToggle.syncState();
        drawerLayout.setDrawerListener(drawerToggle);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        homeTimeView = (TextView) findViewById(ViewIds3.home_time);
        miniMonth = findViewById(ViewIds3.mini_month);
        // On tablets in portrait the mini month gets an explicit controls-sized layout.
        if (isTabletConfig && orientation == Configuration.ORIENTATION_PORTRAIT) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(controlsWidth, controlsHeight);
            miniMonth.setLayoutParams(params);
        }
        calendarList = findViewById(ViewIds3.calendar_list);
        miniMonthContainer = findViewById(ViewIds3.mini_month_container);
        secondaryPane = findViewById(ViewIds3.secondary_pane);

        // Listener key 0 is removed in onPause and set again in onResume, so the activity receives
        // controller events only while resumed.
        controller.setListener(0, this);
        newEventButton = findViewById(ViewIds3.fab_new_event);
        newEventButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Worked cases: 9:45 becomes 10:00, 9:10 becomes 9:30, while 9:00 and 9:30 stay as
                // they are. 23:45 becomes hour 24, which toMillis normalizes to midnight of the
                // next day. Seconds are kept as selected.
                Time startTime = new Time();
                startTime.set(controller.getSelectedTime());

                // round up/down start time to the closest 30 mins time frame
                if(startTime.minute > 30) {
                    //round-up to next hour
                    startTime.hour++;
                    startTime.minute = 0;
                } else if (startTime.minute > 0 && startTime.minute < 30){
                    //round-down target at exact 30mins positions
                    startTime.minute = 30;
                }

                // Asks the controller to create an event (type 1, id -1) starting at the rounded
                // time.
                controller.sendEventWithDetails(this, 1L, -1L,
                        startTime.toMillis(true), 0L, 0L, 0, 0, -1L);
            }
        });
        assistantButton = findViewById(ViewIds3.fab_assistant);
        assistantButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AssistantResponses.launchAssistant(AllInOneActivity.this);
            }
        });
        initializeView(timeMillis, viewType, icicle);

        SharedPreferences prefs = MiscUtils.getPreferences(this);
        // This listener is removed in onPause only when finishing, and always in
        // callSuperOnDestroy.
        prefs.registerOnSharedPreferenceChangeListener(this);
        contentResolver = getContentResolver();

        refreshIndicator = new RefreshIndicator(this);
        refreshIndicator.register();
        setProgressBarIndeterminateVisibility(false);
        setProgressBarIndeterminate(false);

        // Account-open reporting runs only on a fresh start, not when recreated from saved state.
        if (icicle == null) {
            GalService.onAccountOpened(this, -1L);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result goes to whichever listener setTargetListener stored last.
        TargetRequests.handleResult(requestCode, resultCode, data, activityResultCallback);
    }

    @Override
    public void onBackPressed() {
        if ((controller != null && currentView == 7) || isReturnToHome) {
            controller.sendEvent(this, 32L, null, null, -1, startView, null);
        } else {
            if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawers();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        optionsMenu = menu;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.all_in_one_title_bar, menu);

        // The add-widget item is removed below API 26 and whenever the AppWidgetManager reports
        // that pinning widgets is not supported.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            menu.removeItem(ViewIds3.action_add_widget);
        } else {
            AppWidgetManager appWidgetManager = getApplicationContext().getSystemService(AppWidgetManager.class);
            if (appWidgetManager != null && !appWidgetManager.isRequestPinAppWidgetSupported()) {
                menu.removeItem(ViewIds3.action_add_widget);
            }
        }

        Integer additionalMenuItemXMLId = menuHelper.getMenuId(menu);
        if (additionalMenuItemXMLId != null) {
            inflater.inflate(additionalMenuItemXMLId,
                    menu);
        }

        MenuItem refreshItem = menu.findItem(ViewIds3.action_refresh);
        if (refreshIndicator.isRefreshing()) {
            refreshItem.setActionView(R.layout.action_bar_indeterminate_progress);
        } else {
            refreshItem.setActionView(null);
        }

        // The today icon is built from the date in the home timezone.
        menu.findItem(ViewIds3.action_today).setIcon(MiscUtils.getTodayIcon(this, homeTimezone));

        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String action = intent.getAction();
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("AllInOneActivity", "New intent received " + intent.toString());
        }
        if (Intent.ACTION_VIEW.equals(action)) {
            // A view intent with KEY_HOME set is ignored.
            if (intent.getBooleanExtra("KEY_HOME", false))
                return;

            // Handle event intents
            long millis = parseEventIntent(intent);
            if (millis == -1) {
                millis = MiscUtils.getStartTimeFromIntent(intent);
            }
            // Navigates only when no event id was parsed; an event intent is left for onResume to
            // dispatch from the pending fields.
            if (millis != -1 && pendingEventId == -1 && controller != null && homeTimezone != null) {
                Time time = new Time(homeTimezone);
                time.set(millis);
                time.normalize(true);
                controller.sendEvent(this, 32L, time, time, -1, 0, null);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();

        if (itemId == ViewIds3.action_refresh) {
            if (refreshIndicator.isRefreshing()) {
                return true;
            }

            NetworkUtils.isNetworkAvailable(this, true);
            new Thread() {
                @Override
                public void run() {
                    controller.refreshCalendars();
                }
            }.start();
            return true;
        } else if (itemId == ViewIds3.action_today && homeTimezone != null) {
            Time t = new Time(homeTimezone);
            t.setToNow();
            controller.sendEventExtended(this, 32L, t, null, t, -1, currentView, 10L,
                    null,
                    null, null);
            return true;
        } else if (itemId == ViewIds3.action_search) {
            controller.search("", getComponentName());
            return true;
        } else if (itemId == ViewIds3.action_add_widget) {
            WidgetLauncher.launch(CalendarAppWidgetProvider.class, CalendarWidgetConfiguration.class);
            return true;
        } else if(itemId == ViewIds3.menu_update_app) {
            BackgroundTasks.notifyState(this, 0);
            return true;
        } else {
            return menuHelper.onMenuItemSelected(item, this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (controller == null) return;
        controller.removeHandler(0);
        isInactive = true;
        homeTimeView.removeCallbacks(timeUpdateRunnable);
        contentResolver.unregisterContentObserver(calendarObserver);

        if (isFinishing()) {
            // Stop listening for changes that would require this to be refreshed
            SharedPreferences prefs = MiscUtils.getPreferences(this);
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }

        if (controller.getSavedViewType() != 7) {
            MiscUtils.saveViewPreference(this, controller.getSavedViewType());
        }

        MiscUtils.cancelHomeTimeUpdate(accountQueryHandler, refreshRunnable);
        MiscUtils.unregisterReceiver(this, timeZoneReceiver);
        if (drawerFragment != null) {
            calendarQueryHandler.sendCancel(pendingQueryToken);
            calendarQueryHandler.sendCancel(calendarQueryToken);
        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
        if (drawerFragment != null) {
            fragmentManager.beginTransaction().remove(drawerFragment).commit();
        }

        drawerFragment = new DrawerFragment();
        fragmentManager.beginTransaction().add(ViewIds3.navigation_drawer, drawerFragment).commit();

        drawerFragment.setViewType(currentView);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (!updateState.ok) {
            menu.removeItem(ViewIds3.menu_update_app);

            if(menu instanceof androidx.appcompat.view.menu.MenuBuilder) {
                androidx.appcompat.view.menu.MenuBuilder newMenu = (androidx.appcompat.view.menu.MenuBuilder) menu;
                newMenu.setOptionalIconsVisible(false);
            }
        } else {
            MenuItem updateItem = menu.findItem(ViewIds3.menu_update_app);
            if (updateItem != null) {
                updateItem.setTitle(String.format(getString(R.string.update_app),
                        getString(R.string.pim_app_name)));
                if (menu instanceof androidx.appcompat.view.menu.MenuBuilder) {
                    androidx.appcompat.view.menu.MenuBuilder newMenu = (androidx.appcompat.view.menu.MenuBuilder) menu;
                    newMenu.setOptionalIconsVisible(true);
                }
            } else {
                if (menu instanceof androidx.appcompat.view.menu.MenuBuilder) {
                    androidx.appcompat.view.menu.MenuBuilder newMenu = (androidx.appcompat.view.menu.MenuBuilder) menu;
                    newMenu.setOptionalIconsVisible(false);
                }
            }
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (controller == null) return;
        accountQueryHandler.startQuery(0, null, CalendarProviderUris.CalendarsTable.CONTENT_URI,
                new String[] {
                        "_id"
                }, null, null, null);
        pendingQueryToken = eventListHandler.nextToken();
        eventListHandler.startQuery(pendingQueryToken, null, EmailAccount.ACCOUNT_URI, EmailAccount.PROJECTION, null, null, null);
        controller.setListener(0, this);

        isPaused = false;

        contentResolver.registerContentObserver(
                CalendarProviderUris.EventsTable.CONTENT_URI, true, calendarObserver);
        contentResolver.registerContentObserver(Account2.EmailMessage2.CONTENT_URI, true, calendarObserver);

        if (needsReload) {
            initializeView(controller.getSelectedTime(), controller.getSavedViewType(), null);
            needsReload = false;
        }
        if (hideShowControlsItem != null) {
            hideShowControlsItem.setTitle(controlsHidden ? showControlsText : hideControlsText);
        }
        isInactive = false;
        // The selected time is now only when now lies strictly between begin and end. For example,
        // with a 10:00–11:00 event, 10:30 selects now, while 11:00 exactly gives -1.
        if (pendingEventId != -1 && pendingBeginTime != -1 && pendingEndTime != -1) {
            long now = System.currentTimeMillis();
            long selectedMillis = -1;
            if (now > pendingBeginTime && now < pendingEndTime) {
                selectedMillis = now;
            }
            controller.sendViewEvent(this, 2L, pendingEventId,
                    pendingBeginTime, pendingEndTime, pendingSeriesEndTime, -1, -1,
                    CalendarController.ControllerEvent.encodeAttendeeFlags(pendingAttendeeStatus, pendingAllDay), selectedMillis, pendingStartDialog,
                    pendingNotificationId);
            // Resetting the pending fields keeps later resumes from reopening the same event.
            pendingEventId = -1;
            pendingBeginTime = -1;
            pendingEndTime = -1;
            pendingSeriesEndTime = -1;
            pendingAllDay = false;
            pendingStartDialog = false;
            pendingNotificationId = -1;
        }
        if (homeTimezone != null) {
            MiscUtils.scheduleHomeTimeUpdate(accountQueryHandler, refreshRunnable, homeTimezone);
        }
        invalidateOptionsMenu();

        timeZoneReceiver = MiscUtils.registerTimeZoneReceiver(this, refreshRunnable);
        // Fills updateState, which onPrepareOptionsMenu reads.
        BackgroundTasks.fetchAccountStatus(getApplicationContext(), updateState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        isPaused = true;
        super.onSaveInstanceState(outState);
        outState.putLong(KEY_RESTORE_TIME, controller.getSelectedTime());
        outState.putInt(KEY_RESTORE_VIEW, currentView);
        if (currentView == 7) {
            outState.putLong(KEY_EVENT_ID, controller.getSelectedEventId());
        } else if (currentView == 1) {
            Fragment agendaFragment = getSupportFragmentManager().findFragmentById(ViewIds3.main_pane);
            if (agendaFragment instanceof com.zalrenex.maas360.calendar.agenda.AgendaFragment) {
                outState.putLong(KEY_EVENT_ID, ((com.zalrenex.maas360.calendar.agenda.AgendaFragment) agendaFragment).getLastShownEventId());
            }
        }
        if(!TextUtils.isEmpty(eventTitle)) {
            outState.putString("EVENT_TITLE", eventTitle);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if ("preferences_week_start_day".equals(key)
                || "preferences_workweek_start_day".equals(key)
                || "preferences_disabled_calendars".equals(key)) {
            if (isInactive) {
                needsReload = true;
            } else {
                initializeView(controller.getSelectedTime(), controller.getSavedViewType(), null);
            }
        }
    }

    @Override
    public void onUserLeaveHint() {
        if (controller != null) {
            // Tells the controller, with event 512, that the user is leaving.
            controller.sendEvent(this, 512L, null, null, -1, 0, null);
        }
        super.onUserLeaveHint();
    }

    @Override
    public void callSuperOnDestroy() {
        if(refreshIndicator != null) {
            refreshIndicator.unregister();
        }
        MiscUtils.getPreferences(this)
                .unregisterOnSharedPreferenceChangeListener(this);
        if (controller != null) {
            controller.shutdown();
        }
        CalendarController.unregister(this);
        super.callSuperOnDestroy();
    }

    /**
     * Called by ObjectAnimator on each frame, from 0 (fully shown) to the full size (fully
     * hidden). Landscape shrinks the container width: for example, a width of 300 at offset 120
     * gives 180. Portrait shrinks the height the same way, and both are clamped at 0.
     */
    public void setControlsOffset(int offset) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            miniMonth.setTranslationX(offset);
            calendarList.setTranslationX(offset);
            landscapeLayoutParams.width = Math.max(0, controlsWidth - offset);
            miniMonthContainer.setLayoutParams(landscapeLayoutParams);
        } else {
            miniMonth.setTranslationY(offset);
            calendarList.setTranslationY(offset);
            if (portraitLayoutParams == null) {
                portraitLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, controlsHeight);
            }
            portraitLayoutParams.height = Math.max(0, controlsHeight - offset);
            miniMonthContainer.setLayoutParams(portraitLayoutParams);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * Attached only to the hide animation; on end it applies controlsVisible to all three control
     * views.
     */
    public final Animator.AnimatorListener controlsAnimationListener =
            new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    // Do nothing
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // Do nothing
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    int newVisibility = controlsVisible ? View.VISIBLE : View.GONE;
                    miniMonth.setVisibility(newVisibility);
                    calendarList.setVisibility(newVisibility);
                    miniMonthContainer.setVisibility(newVisibility);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // Do nothing
                }
            };

    /**
     * Filled by fetchAccountStatus in each onResume; its ok flag decides whether the update menu
     * item stays.
     */
    public BackgroundTasks.ResultHolder updateState = new BackgroundTasks.ResultHolder();

    /**
     * Runs once a minute through updateHomeTime, which posts it again. Each run also refreshes the
     * menu and reschedules refreshRunnable.
     */
    public final Runnable timeUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            homeTimezone = MiscUtils.loadHomeTimezone(AllInOneActivity.this, timeUpdateRunnable);
            updateHomeTime();
            invalidateOptionsMenu();
            MiscUtils.scheduleHomeTimeUpdate(accountQueryHandler, refreshRunnable, homeTimezone);
        }
    };

    /**
     * Used by the timezone receiver and the scheduled updates; it reloads the zone and the menu
     * but does not touch the clock view.
     */
    public final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            homeTimezone = MiscUtils.loadHomeTimezone(AllInOneActivity.this, timeUpdateRunnable);
            invalidateOptionsMenu();
            MiscUtils.scheduleHomeTimeUpdate(accountQueryHandler, refreshRunnable, homeTimezone);
        }
    };

    /**
     * Built with a Handler on the constructing thread, so onChange runs there. Self notifications
     * are delivered too, so this app's own writes, such as visibility toggles, also reload
     * calendars.
     */
    public final ContentObserver calendarObserver = new ContentObserver(new Handler()) {
        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            AllInOneActivity.this.reloadCalendars();
        }
    };

    /**
     * Finishes the activity when the calendar id query returns no rows. A null cursor, any rows,
     * or an activity that is already finishing leaves it alone, and the cursor is closed in every
     * case.
     */
    public class AccountQueryHandler extends AsyncQueryHandler {
        public AccountQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        public void onQueryComplete(int token, Object cookie, Cursor cursor) {
            try {
                if (cursor == null || cursor.getCount() > 0 || isFinishing()) {
                    return;
                }

                if (cursor.getCount() == 0) {
                    FileLogger.logInfo("AllInOneActivity", "Tried to load contacts screen with no accounts, aborting");
                    finish();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }


    /**
     * Drawer list fragment. The activity must implement InviteUpdateListener. The view type is
     * kept in a field until the adapter exists, and each update method does nothing until then.
     */
    public static class DrawerFragment extends BaseListFragment {
        public int viewType;

        /**
         * getItemAtPosition is used because position also counts the header view added in
         * onActivityCreated.
         */
        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            ((InviteUpdateListener)getActivity()).onInviteUpdate((DrawerAdapter.DrawerItem)getListView().getItemAtPosition(position));
        }

        /**
         * Returns 0 until the adapter is set.
         */
        public int getViewType() {
            if (getListAdapter() != null) {
                return ((DrawerAdapter)getListAdapter()).getViewType();
            }
            return 0;
        }

        public void setViewType(int viewType) {
            this.viewType = viewType;
            DrawerAdapter adapter = (DrawerAdapter) getListAdapter();
            if (adapter != null) {
                adapter.setViewType(this.viewType);
            }
        }

        /**
         * Callers pass the calendar id, the new visible flag and the item type in these three
         * parameters.
         */
        public void updateEventStatus(long eventId, int startDate, int endDate) {
            if (getListAdapter() != null) {
                ((DrawerAdapter)getListAdapter()).updateEventStatus(eventId, startDate, endDate);
            }
        }

        public void updateEventsList(Cursor cursor, List<EmailAccount> accounts) {
            if (getListAdapter() != null) {
                ((DrawerAdapter)getListAdapter()).updateEventsList(cursor, accounts);
            }
        }

        public void updateInvitesCount(int inviteCount) {
            if (getListAdapter() != null) {
                ((DrawerAdapter)getListAdapter()).updateInvitesCount(inviteCount);
            }
        }

        public void updateInvitesCursor(Cursor cursor) {
            if (getListAdapter() != null) {
                ((DrawerAdapter)getListAdapter()).updateInvitesCursor(cursor);
            }
        }

        /**
         * The header is added before setListAdapter and is not selectable. The view type stored
         * before the adapter existed is applied at the end.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            getListView().setDivider(null);

            DrawerLayout drawerLayout = getActivity().findViewById(ViewIds3.drawer_layout);
            getListView().addHeaderView(new NavigationButtons(getActivity(), "com.zalrenex.maas360.android.APP_CALENDAR", drawerLayout), null, false);

            DrawerAdapter adapter = new DrawerAdapter(getActivity());
            setListAdapter(adapter);
            adapter.setViewType(viewType);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

}
