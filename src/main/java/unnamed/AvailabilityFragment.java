/*
 * Shows one day of attendee free/busy data as a grid of 30-minute slots, either inside a dialog or
 * as a screen that uses the host activity's toolbar. The constructor or the saved bundle supplies
 * the owner account, attendee queries, event times, slots and color. onCreateView then inflates
 * the layout, adds the owner to a deduplicated query list, and either redraws saved results or
 * starts an AvailabilityTask. The task fetches availability in the background, can merge local
 * calendar instances into the first recipient's 48-slot string, and then builds a
 * ScheduleTableLayout. Picking another date reloads that day, and the OK path reports the chosen
 * slot to the target fragment or as the activity result.
 */
package unnamed;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalrenex.maas360.calendar.event.ScheduleTableLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Formatter;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/** Fragment that shows the availability of the attendees, on its own or inside a dialog */
public class AvailabilityFragment extends DialogFragment
        implements DateTimePickerDialogFragment.DateSetListener {
    /**
     * Log tag passed to every FileLogger call in this fragment and its task.
     */
    public static final String tag = "fg";
    /**
     * Last non-empty fetch result. It is saved under "availability_info" so a recreated view can
     * redraw the grid without a new request, and it is cleared when another date starts loading.
     */
    public RecipientInfoResponse[] availability;

    /**
     * Context from the constructor. onActivityCreated replaces it with the host activity, which
     * DateClickListener then uses to pick the picker theme.
     */
    public Context activity;
    public int slotDiff; // slot difference between the first and last selected slot
    public int startSlot; // start time slot of the event
    public String ownerAccount;
    /**
     * onCreateView appends the owner account to this list each time it runs, so the list handed to
     * the constructor is changed and may hold the owner more than once. uniqueQueries is what
     * actually gets sent.
     */
    public ArrayList<String> queries;
    /**
     * Start of the day shown in the grid; it equals eventStart until a different date is picked.
     */
    public long currentStart;
    public long eventStart;
    public Time selectedTime;
    public Time startTime;
    public long windowSpan; /* defines the time span of slot difference from start time in milliseconds */
    public long eventEnd;

    /**
     * Non-null while a fetch is running. onPostExecute resets it, and onDateSet2 ignores new dates
     * while it is set.
     */
    public AvailabilityTask loadTask;
    /**
     * Attendees plus owner, with duplicates removed, in first-seen order.
     */
    public String[] uniqueQueries;
    public int calendarColor;
    public String timezone;
    public boolean allDay;

    public LinearLayout dateContainer;
    public Button dateButton;
    public RelativeLayout schedulerLayout;
    public Button legendButton;
    public ProgressBar progressBar;
    public TextView messageText;
    public Button okButton;
    public Button cancelButton;
    public ScheduleTableLayout scheduler;
    public Toolbar toolbar;

    public View rootView;
    public View headerView;
    public TextView titleText;

    /**
     * STYLE_NO_TITLE selects the dialog layout with header and OK/Cancel buttons; any other value
     * selects the plain layout.
     */
    public int windowStyle = DialogFragment.STYLE_NO_TITLE;
    public boolean isDialog = false;
    /**
     * When both are -1 the dialog keeps its default placement instead of being centered on the
     * anchor.
     */
    public int anchorX = -1;
    public int anchorY = -1;
    /**
     * Static, so a size set by updateDialogSize on one instance is seen by every instance.
     */
    public static int dialogWidth = 500;
    public static int dialogHeight = 600;
    public static int dialogMargin = 8;
    /**
     * Topmost y the anchored dialog may start at; it is set only through setAnchor.
     */
    public int minY;

    /**
     * Used when the framework recreates the fragment; the fields are then filled from the saved
     * bundle in onCreateView.
     */
    public AvailabilityFragment() {
    }

    /**
     * @param activity context
     * @param ownerAccount owner account of the calendar
     * @param queries attendees whose availability is shown on the table
     * @param startMillis timestamp at which the requested time range starts
     * @param endMillis timestamp at which the requested time range ends
     * @param startSlot slot number at which the requested time starts
     * @param slotDiff slot number difference between startSlot and endSlot
     * @param isDialog to determine if the Fragment is used inside a Dialog
     * @param windowStyle window style applied to the fragment
     * @param calendarColor calendar color
     * @param allDay to determine if the event is an all-day event
     * @param currentStart timestamp of the day currently shown
     * @param timezone time zone used for the dates
     */
    public AvailabilityFragment(Context activity, String ownerAccount, ArrayList<String> queries, long startMillis,
                              long endMillis, int startSlot, int slotDiff, boolean isDialog, int windowStyle,
                              int calendarColor, boolean allDay, long currentStart, String timezone) {
        this.activity = activity;
        this.ownerAccount = ownerAccount;
        this.queries = queries;
        this.eventStart = startMillis;
        this.currentStart = currentStart;
        this.eventEnd = endMillis;
        this.startSlot = startSlot;
        this.slotDiff = slotDiff;
        this.isDialog = isDialog;
        this.windowStyle = windowStyle;
        // The color is stored already converted, which is why the restore path reads it back
        // without converting it again.
        this.calendarColor = AvailabilityUtils.toDisplayColor(calendarColor);
        this.allDay = allDay;
        this.timezone = timezone;
        // The window style is always STYLE_NO_TITLE here; the windowStyle argument only chooses
        // the layout in onCreateView.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // isDialog is read again here so that applyDialogLayout runs for a restored dialog.
        // applyDialogLayout calls getDialog, so it only works when the fragment is shown as a
        // dialog.
        if (savedInstanceState != null) {
            isDialog = savedInstanceState.getBoolean("key_fragment_is_dialog", false);
            windowStyle = savedInstanceState.getInt("key_window_style",
                    DialogFragment.STYLE_NO_TITLE);
        }
        if (isDialog) {
            applyDialogLayout();
        }
        activity = this.getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            isDialog = savedInstanceState.getBoolean("key_fragment_is_dialog", false);
            windowStyle = savedInstanceState.getInt("key_window_style",
                    DialogFragment.STYLE_NO_TITLE);
            ownerAccount = savedInstanceState.getString("key_owner_account");
            queries = savedInstanceState.getStringArrayList("key_queries");
            eventStart = savedInstanceState.getLong("key_start_time");
            currentStart = savedInstanceState.getLong("key_current_start_time");
            // This key, leading space included, must match the one written in onSaveInstanceState
            // exactly, or the end time restores as 0.
            eventEnd = savedInstanceState.getLong(" key_end_time");
            startSlot = savedInstanceState.getInt("key_start_time_slot");
            slotDiff = savedInstanceState.getInt("key_time_slot_diff");
            calendarColor = savedInstanceState.getInt("key_calendar_color");
            timezone = savedInstanceState.getString("key_timezone");
            allDay = savedInstanceState.getBoolean("key_is_all_day_event");
            // Restored results let the grid be rebuilt below without another fetch.
            availability = CollectionUtils.getParcelableArray(RecipientInfoResponse[].class, savedInstanceState,
                    "availability_info");
        }
        if (windowStyle == DialogFragment.STYLE_NO_TITLE) {
            rootView = inflater.inflate(R.layout.availability_info_dialog, container, false);
        } else {
            rootView = inflater.inflate(R.layout.availability_info, container, false);
        }
        dateButton = rootView.findViewById(ViewIds3.date);
        dateContainer = rootView.findViewById(ViewIds3.date_container);
        setDateText(dateButton, currentStart);
        // startTime holds the event's start and selectedTime holds the shown day. Both are shifted
        // to the event time zone when one is given, and the OK button reports one of them.
        startTime = new Time();
        startTime.set(eventStart);
        if (timezone != null) {
            startTime.switchTimezone(timezone);
        }
        selectedTime = new Time();
        selectedTime.set(currentStart);
        if (timezone != null) {
            selectedTime.switchTimezone(timezone);
        }
        // Each slot is 30 minutes (1800000 ms). For example, slotDiff 3 gives 5400000 ms, which is
        // an hour and a half.
        windowSpan = slotDiff * 1800000;
        // The listener holds the shown day so the date picker opens on it.
        dateContainer.setOnClickListener(new DateClickListener(selectedTime));
        legendButton = rootView.findViewById(ViewIds3.legend);
        legendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLegend();
            }
        });

        schedulerLayout = rootView.findViewById(ViewIds3.scheduler_layout);
        progressBar = rootView.findViewById(ViewIds3.loading_progress_bar);
        messageText = rootView.findViewById(ViewIds3.message_text);
        // Dialog mode draws its own colored header and OK/Cancel buttons. Otherwise the host
        // activity's toolbar is colored, which requires the host to be a BaseActivity2.
        if (isDialog) {
            headerView = rootView.findViewById(ViewIds3.scheduler_headline);
            titleText = rootView.findViewById(ViewIds3.title);
            headerView.setBackgroundColor(calendarColor);
            titleText.setText(R.string.scheduler_title);

            okButton = rootView.findViewById(ViewIds3.ok);
            okButton.setTextColor(calendarColor);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The target fragment must implement SchedulerCallbacks.TargetListener, or the
                    // cast throws. When there is no grid yet, because it is still loading or the
                    // load failed, nothing is reported and the dialog just closes.
                    Fragment listener = getTargetFragment();
                    if (scheduler != null) {
                        int newStartTimeSlot = scheduler.getNewStartTimeSlot();
                        // a new start slot is selected
                        if (newStartTimeSlot != -1) {
                            ((SchedulerCallbacks.TargetListener) listener).onTimeSlotSelected(
                                    selectedTime, newStartTimeSlot);
                        }
                        // no new slot selected, keep the original start time and slot
                        else {
                            ((SchedulerCallbacks.TargetListener) listener).onTimeSlotSelected(
                                    startTime, startSlot);
                        }
                    }
                    closeDialog();
                }
            });
            cancelButton = rootView.findViewById(ViewIds3.cancel);
            cancelButton.setTextColor(calendarColor);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeDialog();
                }
            });
        } else {
            toolbar = ((BaseActivity2)getActivity()).findViewById(
                    ViewIds3.maas_common_toolbar);
            toolbar.setBackgroundColor(calendarColor);
        }

        // The status bar takes the calendar color in both modes.
        Window window =getActivity().getWindow();
        window.setStatusBarColor(calendarColor);

        // Without an owner account no fetch is made, and the failure message replaces the grid.
        if (TextUtils.isEmpty(ownerAccount)) {
            showMessage(R.string.check_availability_failed);
            return rootView;
        }
        // Null queries stop here with an input-required message; an empty list still proceeds and
        // queries the owner alone.
        if (queries == null) {
            showMessage(R.string.check_availability_input_required);
            return rootView;
        } else {
            // The owner is always queried too. LinkedHashSet keeps first-seen order, so ["a", "o"]
            // plus owner "o" stays ["a", "o"], and ["a", "b", "a"] plus "o" becomes ["a", "b",
            // "o"].
            queries.add(ownerAccount);
            Set<String> uniqueSet = new LinkedHashSet<String>(queries);
            uniqueQueries = new String[uniqueSet.size()];
            uniqueSet.toArray(uniqueQueries);
        }

        // There are three cases: redraw saved results with the saved selection (falling back to
        // the event's slot), start a new fetch, or hand a still-running task the current activity.
        if (availability != null) {
            addScheduler(availability,
                    savedInstanceState.getInt(
                            "new_start_time_slot", startSlot),
                    slotDiff, getSlotOffset());
        } else if (loadTask == null) {
            // The event's start slot is passed only when the shown day is the event's own day; any
            // other day gets -1.
            loadTask = new AvailabilityTask(getActivity(), ownerAccount, uniqueQueries,
                    currentStart, eventEnd,
                    (eventStart == currentStart)? startSlot : -1,
                    slotDiff, getSlotOffset());
            loadTask.execute();
        } else {
            loadTask.setActivity(getActivity());
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume resizes the dialog to four fifths of the screen before applying the layout,
        // so a changed screen size takes effect.
        if (isDialog) {
            updateDialogSize();
            applyDialogLayout();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Every value written here is read back in onCreateView under the same key.
        outState.putString("key_owner_account", ownerAccount);
        outState.putStringArrayList("key_queries", queries);
        outState.putLong("key_start_time", eventStart);
        outState.putLong("key_current_start_time", currentStart);
        outState.putLong(" key_end_time", eventEnd);
        outState.putInt("key_start_time_slot", startSlot);
        outState.putBoolean("key_is_all_day_event", allDay);
        outState.putInt("key_time_slot_diff", slotDiff);
        outState.putBoolean("key_fragment_is_dialog", isDialog);
        outState.putInt("key_window_style", windowStyle);
        outState.putInt("key_calendar_color", calendarColor);
        outState.putString("key_timezone", timezone);
        outState.putParcelableArray("availability_info", availability);
        // The user's pending slot is saved only once a grid exists; otherwise the restore falls
        // back to startSlot.
        if (scheduler != null) {
            outState.putInt("new_start_time_slot", scheduler.getNewStartTimeSlot());
        }
    }

    /**
     * Requires getDialog to return a dialog. It sizes the window from the static dialog size and,
     * when an anchor is set, centers it on the anchor with top-left gravity. Example: anchor (600,
     * 300) with size 800 by 1000 gives x 200 and y -200; with minY 100, y becomes 108.
     */
    public final void applyDialogLayout() {
        Dialog dialog = getDialog();
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.dimAmount = 0.4f;
        attributes.width = dialogWidth;
        attributes.height = dialogHeight;

        // Setting either coordinate enables anchoring; the other one then enters the arithmetic as
        // -1.
        if (anchorX != -1 || anchorY != -1) {
            attributes.x = anchorX - dialogWidth / 2;
            attributes.y = anchorY - dialogHeight / 2;
            if (attributes.y < minY) {
                attributes.y = minY + dialogMargin;
            }
            attributes.gravity = Gravity.TOP | Gravity.LEFT;
        }
        window.setAttributes(attributes);
    }

    public final void closeDialog() {
        getDialog().dismiss();
    }

    /**
     * Used when the fragment fills an activity. It returns the new slot with currentStart, or the
     * original slot with eventStart, under result code RESULT_FIRST_USER + 1, which is 2. Without
     * a grid, the activity finishes without setting a result.
     */
    public void finishWithResult() {
        if (scheduler != null) {
            Intent intent = new Intent();
            int newStartTimeSlot = scheduler.getNewStartTimeSlot();
            // a new start slot is selected
            if (newStartTimeSlot != -1) {
                // Receivers must read these exact keys, leading space included.
                intent.putExtra(" selected_date_tag", currentStart);
                intent.putExtra("start_time_slot", newStartTimeSlot);
            }
            // no new slot selected, keep the original start time and slot
            else {
                intent.putExtra(" selected_date_tag", eventStart);
                intent.putExtra("start_time_slot", startSlot);
            }

            getActivity().setResult(Activity.RESULT_FIRST_USER + 1, intent);
        }
        getActivity().finish();
    }

    /**
     * removeAllViews first detaches the progress bar if it is already a child, because adding a
     * view that still has a parent throws.
     */
    public final void showLoading() {
        schedulerLayout.removeAllViews();
        progressBar.setVisibility(View.VISIBLE);
        schedulerLayout.addView(progressBar);
    }

    /**
     * Uses the same detach-then-add order as showLoading, leaving the message as the only child.
     */
    public final void showMessage(int stringResId) {
        progressBar.setVisibility(View.GONE);
        messageText.setText(stringResId);
        messageText.setVisibility(View.VISIBLE);
        schedulerLayout.removeAllViews();
        schedulerLayout.addView(messageText);
    }

    /**
     * Builds the grid sized to the screen width, or to four fifths of it in dialog mode to match
     * updateDialogSize; for example, 1080 px wide becomes 864.
     */
    public final void addScheduler(RecipientInfoResponse[] availability, int newStartTimeIndex,
                              int slotDiff, int slotOffset) {
        progressBar.setVisibility(View.GONE);
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(
                Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int screenWidth = point.x;
        if (isDialog) {
            screenWidth *= 4;
            screenWidth /= 5;
        }
        scheduler = new ScheduleTableLayout(getActivity(), availability, newStartTimeIndex,
                slotDiff, screenWidth, allDay, slotOffset);
        scheduler.setId(ScheduleTableLayout.generateViewId());
        schedulerLayout.addView(scheduler);
    }

    /**
     * Shows the legend layout in an alert dialog whose only button cancels it.
     */
    public void showLegend() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View legendView = inflater.inflate(R.layout.scheduler_legend_layout, null, false);

        new AlertDialog.Builder(
                getActivity())
                .setView(legendView)
                .setTitle(R.string.scheduler_legend)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).show();
    }

    /**
     * An inner class, so onPostExecute can write the fragment's availability and loadTask fields
     * and draw into its views.
     */
    public class AvailabilityTask extends
            AsyncTask<Void, Void, RecipientInfoResponse[]> {
        public Activity activity;
        public String account;
        public String[] queries;
        public long startMillis;
        public long endMillis;
        public int startSlot;
        public int slotDiff;
        /**
         * Receives getSlotOffset's value and forwards it to addScheduler as the slot offset.
         */
        public int slotCount;

        public AvailabilityTask(Activity activity, String account,
                                String[] queries, long startMillis, long endMillis,
                                int startSlot, int slotDiff, int slotCount) {
            this.activity = activity;
            this.account = account;
            this.queries = queries;
            this.startMillis = startMillis;
            this.endMillis = endMillis;
            this.startSlot = startSlot;
            this.slotDiff = slotDiff;
            this.slotCount = slotCount;
        }

        @Override
        public RecipientInfoResponse[] doInBackground(Void... avoid) {
            // Runs off the main thread. The result may be null or empty, which onPostExecute
            // reports as a failure.
            RecipientInfoResponse[] result = GalService.getServiceProxy(activity).getAvailability(account,
                    queries, startMillis, endMillis);

            FileLogger.logInfo(tag, "doInBackground result="
                            + Arrays.toString(result));
            // Results are prepared first; the local-calendar merge only happens when the personal
            // merge setting is on.
            if (result != null && result.length > 0) {
                AvailabilityUtils.prepareResults(account, result);
                if (!AvailabilityUtils.isPersonalCalendarMergeEnabled(activity)) {
                    return result;
                }
                // Only the first recipient's first entry is merged. Its string holds one character
                // per 30-minute slot, 48 for the day. A missing string is replaced by a
                // 48-character fallback before local events are written into a copy.
                String availabilityStr = result[0].recipientInfos.get(0).freeBusy;
                if (availabilityStr == null) {
                    availabilityStr = "444444444444444444444444444444444444444444444444"; /* default when no availability is reported */
                }
                StringBuilder availabilityBuilder = new StringBuilder(availabilityStr);

                Cursor events = null;
                try {
                    // Columns are read by fixed index, so the indexes must follow the column order
                    // that queryInstances returns.
                    events = CalendarEvents.queryInstances(
                            activity, startMillis, endMillis, null,null, null);
                    while (events.moveToNext()) {
                        long eventStart = events.getLong(2);
                        long eventEnd = events.getLong(3);
                        int status = events.getInt(4);
                        int selfStatus = events.getInt(5);
                        int availability = events.getInt(10);
                        boolean allDay = events.getInt(9) == 1;

                        // Instances with status 2, self status 2 or availability 1 are logged and
                        // left out of the merge.
                        if (status == 2
                                || selfStatus == 2
                                || availability == 1) {
                            FileLogger.logDebug(tag, "Personal Conflict from "
                                    + eventStart + " to " + eventEnd
                                    + " dropped because status=" + status
                                    + " selfStatus=" + selfStatus
                                    + " availability=" + availability);
                            continue;
                        }

                        // An all-day instance counts only when its UTC day of month equals the
                        // requested start's day of month in the event time zone.
                        if (allDay) {
                            Time allDayTimeStart = new Time();
                            Time allDayTimeEnd = new Time();
                            allDayTimeStart.set(eventStart);
                            allDayTimeStart.switchTimezone(Time.TIMEZONE_UTC);

                            allDayTimeEnd.set(startMillis);
                            allDayTimeEnd.switchTimezone(timezone);

                            // every all day event must match the day of the requested event
                            if (allDayTimeStart.monthDay != allDayTimeEnd.monthDay)
                                continue;
                        }
                        // Clamping to the requested range keeps slot indexes from going negative
                        // or past the end.
                        eventStart = (eventStart >= startMillis) ? eventStart
                                : startMillis;
                        eventEnd = (eventEnd <= endMillis) ? eventEnd : endMillis;

                        // Slot indexes are 30-minute steps from startMillis, and an end exactly on
                        // a boundary belongs to the previous slot. Example: 09:00 to 10:00 after a
                        // midnight start gives 32400000/1800000 = 18 and 36000000/1800000 = 20,
                        // minus 1, so slots 18 and 19. 09:00 to 09:10 gives slots 18 to 18.
                        // All-day instances cover slots 0 to 47.
                        int startIdx = allDay ? 0
                                : (int) ((eventStart - startMillis) / 1800000L);
                        int endIdx = allDay ? 47
                                : (int) ((eventEnd - startMillis) / 1800000L)
                                - (((eventEnd - startMillis)
                                % 1800000L == 0) ? 1 : 0);
                        // An instance ending exactly at startMillis yields -1 here, which is
                        // raised to slot 0.
                        if (endIdx < 0)
                            endIdx = 0;
                        // The i < 48 bound keeps writes inside the 48-character string.
                        for (int i = startIdx; i <= endIdx && i < 48; ++i) {
                            // An instance with availability 2 marks a slot '1' only if the fetched
                            // string does not already show that slot as '2' or '3'. Every other
                            // kept instance marks '2'. The check reads the fetched string, not the
                            // builder.
                            if (availability == 2
                                    && !isBusySlot(availabilityStr.charAt(i))) {
                                availabilityBuilder.setCharAt(i,
                                        Character.forDigit(
                                                1,
                                                10));
                            } else {
                                availabilityBuilder.setCharAt(i,
                                        Character.forDigit(
                                                2,
                                                10));
                            }
                        }
                    }
                    // The merged string replaces the fetched one only after the whole cursor is
                    // read; an exception leaves the fetched string in place.
                    result[0].recipientInfos.get(0).freeBusy = availabilityBuilder.toString();
                } catch (Exception ex) {
                    // Any failure during the merge is logged, and the prepared result is still
                    // returned.
                    FileLogger.logError(tag, ex);
                } finally {
                    if (events != null) {
                        events.close();
                    }
                }
            }
            return result;
        }

        /**
         * Treats '2' and '3' as busy; forDigit(2, 10) is the character '2'.
         */
        public boolean isBusySlot(char slot) {
            return slot == Character.forDigit(2, 10)
                    || slot == Character.forDigit(3, 10);
        }

        @Override
        public void onPostExecute(RecipientInfoResponse[] result) {
            FileLogger.logInfo(tag, "onPostExecute result="
                    + Arrays.toString(result));
            // A cancelled task draws nothing and leaves loadTask set.
            if (isCancelled()) {
                return;
            }
            try {
                // Storing the result lets onSaveInstanceState keep it. An empty or null result
                // shows the failure message, and any exception while drawing is dropped.
                if (result != null && result.length > 0) {
                    availability = result;
                    addScheduler(result, startSlot, slotDiff, slotCount);
                } else {
                    showMessage(R.string.check_availability_failed);
                }
            } catch (Exception ex) {
            }
            // Clearing the field lets onDateSet2 start the next load.
            loadTask = null;
        }

        /**
         * Called when the view is rebuilt while the task is still running, so the background work
         * uses the current activity.
         */
        public void setActivity(Activity activity) {
            this.activity = activity;
        }
    }

    /**
     * Counts slots from currentStart to the end of the selection, but only when currentStart falls
     * strictly inside the window after eventStart; otherwise it returns 0. Example: currentStart
     * one hour after eventStart, startSlot 2 and windowSpan 7200000 give (3600000 + 7200000 -
     * 3600000) / 1800000 = 4.
     */
    public int getSlotOffset() {
        int slotOffset = 0;
        if (currentStart > eventStart &&
                currentStart < (eventStart + windowSpan)) {
            slotOffset = (int) ((eventStart
                    + startSlot * 1800000
                    + windowSpan - currentStart)
                    / 1800000L);
        }
        return slotOffset;
    }

    @Override
    public void onDateSet2(int date_picker_dialog_tag, int year, int monthOfYear,
                          int dayOfMonth) {
        // This local Time shadows the field and becomes the field only once a reload starts.
        Time selectedTime = new Time();
        FileLogger.logDebug(tag, "onDateSet: " + year + " " + monthOfYear + " " + dayOfMonth);
        selectedTime.year = year;
        selectedTime.month = monthOfYear;
        selectedTime.monthDay = dayOfMonth;
        selectedTime.hour = 0;
        selectedTime.minute = 0;
        selectedTime.second = 0;
        selectedTime.timezone = timezone;
        // Midnight of the picked date in the event time zone; normalize(true) ignores the DST flag
        // and returns the millis.
        long defaultStart = selectedTime.normalize(true);
        setDateText(dateButton, defaultStart);

        dateContainer.setOnClickListener(new DateClickListener(selectedTime));

        // The label and listener above change even when no reload follows. No reload happens
        // without an owner or queries, while a task is running, or when the same day is picked
        // again.
        if (TextUtils.isEmpty(ownerAccount) || uniqueQueries == null
                || loadTask != null || currentStart == defaultStart)
            return;

        // The new window is one day long (INTERVAL_DAY, 86400000 ms) from the picked midnight.
        this.eventEnd = defaultStart + AlarmManager.INTERVAL_DAY;
        this.selectedTime = selectedTime;
        ScheduleTableLayout scheduler = this.scheduler;
        int startSlot = -1;
        if (scheduler != null) {
            startSlot = scheduler.getNewStartTimeSlot();
        }
        // A slot picked on the old day becomes the event's start. eventStart moves to the old
        // shown day, so that slot is passed to the grid again only when that day is shown.
        if (startSlot != -1){
            this.startSlot = startSlot;
            this.eventStart = currentStart;
            startTime.set(this.eventStart);
        }
        currentStart = defaultStart;
        // Clearing the old result keeps a save during loading from restoring the previous day.
        availability = null;
        showLoading();
        loadTask = new AvailabilityTask(getActivity(), ownerAccount, uniqueQueries,
                currentStart, this.eventEnd,
                (this.eventStart == currentStart) ? this.startSlot : -1,
                slotDiff, getSlotOffset());
        loadTask.execute();
    }

    /**
     * Opens the date picker on the held date, themed from the calendar color. This fragment is
     * passed in and implements the date-set callback.
     */
    public class DateClickListener implements View.OnClickListener {
        public Time calendarTime;
        public DateClickListener(Time calendarTime) {
            this.calendarTime = calendarTime;
        }

        @Override
        public void onClick(View v) {
            FragmentManager fragmentManager = AvailabilityFragment.this.getFragmentManager();
            AvailabilityFragment fragment = AvailabilityFragment.this;
            DateTimePickerDialogFragment.showDateDialog(fragmentManager, fragment,
                    RequestCodes.getThemeForColor(activity, calendarColor), 0,
                    calendarTime.year, calendarTime.month, calendarTime.monthDay);
        }
    }

    /**
     * Formats a single day (start equals end) with abbreviated weekday and month plus the year, in
     * the event time zone. A new Formatter is made on each call because formatDateRange appends to
     * the formatter's buffer.
     */
    public final void setDateText(TextView dateButton, long defaultStart) {
        Formatter f = new Formatter(new StringBuilder(50),
                Locale.getDefault());
        String dateRange = DateUtils.formatDateRange(getActivity(), f, defaultStart,
                defaultStart, DateUtils.FORMAT_SHOW_WEEKDAY |
                        DateUtils.FORMAT_SHOW_YEAR |
                        DateUtils.FORMAT_SHOW_DATE |
                        DateUtils.FORMAT_ABBREV_WEEKDAY |
                        DateUtils.FORMAT_ABBREV_MONTH, timezone).toString();
        // Keeps the formatted date's own letter case even if the button style sets all caps.
        dateButton.setAllCaps(false);
        dateButton.setText(dateRange);
    }

    /**
     * Must be called before the dialog is laid out, because applyDialogLayout reads these values
     * in onActivityCreated and onResume.
     */
    public void setAnchor(int anchorX, int anchorY, int minY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.minY = minY;
    }

    /**
     * Sets the static size to four fifths of the display in each direction; for example, 1080 by
     * 1920 gives 864 by 1536.
     */
    public final void updateDialogSize() {
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(
                Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        dialogWidth = point.x * 4 / 5;
        dialogHeight = point.y * 4 / 5;
    }

    /**
     * True for the large size class and above, comparing only the size bits of screenLayout.
     */
    public static boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
