/*
 * Builds a scrollable free/busy grid for choosing a meeting time. The grid has a fixed corner
 * cell, a header row with one contact badge per attendee, a column of 48 half-hour time labels,
 * and a body of 48 rows with one colored cell per attendee. The constructor runs a fixed build
 * sequence in which each step feeds the next: the corner width shrinks availableWidth, the
 * attendee row splits the remainder into columns and fills attendeeAvailability, and the time and
 * schedule rows then read both. Paired scroll view subclasses copy offsets to each other so the
 * headers stay aligned with the body. Tapping a row clears the old highlight and calls
 * setSelectedTimeSlot, while an AsyncQueryHandler looks up each attendee's contact and rebinds the
 * badge when the result arrives.
 */
package com.zalrenex.maas360.calendar.event;

import android.annotation.SuppressLint;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zalrenex.maas360.android.pim.R;
import com.zalrenex.maas360.androidinternal.android.common.contacts.widget.QuickContactBadge;
import com.zalrenex.maas360.calendar.event.AttendeeBadges.BadgeInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.AvailabilityFragment;
import unnamed.AvailabilityUtils;
import unnamed.CalendarEvents;
import unnamed.ColorResourceIds;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import com.zalrenex.maas360.email.activity.ContactPhotoLoader;
import unnamed.ContactsContract2;
import unnamed.ContactsContract3;
import unnamed.DrawableResources;
import unnamed.FileLogger;
import unnamed.LetterTileDrawable;
import unnamed.RecipientInfoResponse;
import unnamed.ViewIds3;

/**
 * The grid is built entirely in code from the constructor arguments, so there is no constructor
 * taking an AttributeSet for XML inflation, which is what the lint suppression covers.
 */
@SuppressLint("ViewConstructor")
public class ScheduleTableLayout extends RelativeLayout {
    /**
     * Log tag passed to FileLogger from the query callback.
     */
    public final String SOURCE_FILE_NAME = "TableMainLayout.java";

    /**
     * cornerTable holds the single empty top-left cell, attendeeTable the badge header row,
     * timeTable the 48 time label rows and scheduleTable the 48 availability rows; row i of
     * timeTable and row i of scheduleTable stand for the same half-hour slot.
     */
    public TableLayout cornerTable, attendeeTable, timeTable, scheduleTable;
    /**
     * attendeeScroll and scheduleScroll move together horizontally, timeScroll and
     * verticalScheduleScroll move together vertically, and scheduleScroll is nested inside
     * verticalScheduleScroll so the body scrolls both ways.
     */
    public HorizontalScrollView attendeeScroll, scheduleScroll;
    public ScrollView timeScroll, verticalScheduleScroll;

    /**
     * Checked with isEnabled before each announcement in setSelectedTimeSlot, so no event is built
     * while accessibility is off.
     */
    public AccessibilityManager accessibilityManager; // For accessibility purposes only!

    /**
     * availableWidth is reduced in place, first by the corner cell and then by the attendee
     * margins, before it is split into columns. newStartTimeSlot is the first selected half-hour
     * slot (0 to 47, negative for the default selection). durationSlots is how many slots the
     * selection spans, and visibleSlots is how many the default selection spans.
     */
    public int availableWidth, rowHeight, newStartTimeSlot, durationSlots, visibleSlots;
    /**
     * Index 0 is the time column width and index i+1 the width of attendee i. It is allocated in
     * createAttendeeRow and filled in getTableRowHeaderCellWidth, and both must run before any
     * time or schedule row is created.
     */
    public int[] columnWidths;
    /**
     * One string per attendee, in the same order as the header badges and as the cells of each
     * schedule row. Character k is a single-digit code for slot k, so each string needs at least
     * 48 digits.
     */
    public ArrayList<String> attendeeAvailability;
    /**
     * Compared by identity in bindContactBadge to tell a badge still showing the placeholder from
     * one with a loaded photo.
     */
    public Drawable defaultPhoto;
    public final ContactQueryHandler queryHandler;
    /**
     * Must hold at least one entry, because createAttendeeRow divides by its length.
     */
    public RecipientInfoResponse[] attendees;
    public boolean readOnly = false;
    public Context context;

    /**
     * The order fixes the cursor indexes read in onQueryComplete: 0 is the contact id, 1 the
     * lookup key and 2 the photo id.
     */
    public static final String[] CONTACT_QUERY_COLUMNS = {
        "contact_id",
        "lookup",
        "photo_id"
    };

    /**
     * Shared by every instance and thread; holds the next id that generateViewId will hand out.
     */
    public static final AtomicInteger nextViewId = new AtomicInteger(1);

    /**
     * Returns ids from 1 up to 0x00FFFFFF and then wraps to 1, so it never yields 0 or a negative
     * id. If another thread took the same value first, the compare-and-set fails and the loop
     * retries, so two callers never receive the same id within one cycle. Example: with the
     * counter at 0x00FFFFFF the call returns 0x00FFFFFF and stores 1.
     */
    public static int generateViewId() {
        while (true) {
            final int result = nextViewId.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (nextViewId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Receives the results of the email lookups started in createAttendeeView. Each query carries
     * its BadgeInfo as the cookie, and AsyncQueryHandler delivers onQueryComplete on the thread
     * that constructed the handler.
     */
    public class ContactQueryHandler extends AsyncQueryHandler {

        public ContactQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        public void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // A missing cursor or cookie leaves the badge as it is; the event is logged only when
            // verbose logging is on.
            if (cursor == null || cookie == null) {
                if (FileLogger.isVerboseEnabled()) {
                    FileLogger.logDebug(SOURCE_FILE_NAME, "onQueryComplete: cursor=" + cursor + ", cookie=" + cookie);
                }
                return;
            }
            BadgeInfo badgeInfo = (BadgeInfo)cookie;
            try {
                // A reply is applied only when its token is newer than the last one accepted for
                // this badge. A stale or repeated reply with an equal or smaller token is dropped,
                // though the finally block still closes its cursor. Example: queryToken 0, the
                // query is sent with token 1, the reply is accepted and queryToken becomes 1.
                if (badgeInfo.queryToken < token) { // This check is needed since the query may be run multiple times
                    badgeInfo.queryToken = token;
                    // Only the first matching row is used when an email maps to several contacts.
                    if (cursor.moveToFirst()) {
                        long contactId = cursor.getLong(0);
                        Uri contactUri = ContentUris.withAppendedId(ContactsContract2.ContactNamesContract.CONTENT_URI, contactId); // Used to load the contact photo
                        badgeInfo.contactUri = ContactsContract2.ContactNamesContract.getLookupUri(contactId, cursor.getString(1)); // For method of showing contact when badge is clicked
                        // Any photo id above 0 starts a photo load; otherwise the badge is rebound
                        // at once with its current photo and the new contact URI.
                        long photoId = cursor.getLong(2);
                        if (photoId > 0) {
                            // load contact photo
                            final Uri finalContactUri = contactUri;
                            // The Runnable handed to the loader rebinds the badge through
                            // getContactBadgeView; when it runs depends on the loader.
                            ContactPhotoLoader.load(context, badgeInfo, new Runnable() {
                                @Override
                                public void run() {
                                    getContactBadgeView(ScheduleTableLayout.this, badgeInfo);
                                }
                            }, finalContactUri);
                        } else { // A contact exists but does not have an associated photo
                            getContactBadgeView(ScheduleTableLayout.this, badgeInfo);
                        }
                    } else { // A contact does not exist
                        // With no contact the badge is rebound by email, so the contact can be added.
                        // An already empty email skips the rebind, so the badge keeps its current binding.
                        badgeInfo.contactUri = null;
                        if (!AvailabilityUtils.isEmpty(badgeInfo.attendee.email)) {
                            getContactBadgeView(ScheduleTableLayout.this, badgeInfo);
                        }
                    }
                }
            } finally {
                // Reached on every path past the null check, including when the token check drops
                // the reply.
                cursor.close();
            }
        }
    }

    /**
     * Every step below depends on the one before. Ids must exist before arrangeViews adds the
     * RelativeLayout rules that refer to them. The corner row must be built before the attendee
     * row, because it shrinks availableWidth. Column widths and availability strings must be ready
     * before the time and schedule rows read them.
     */
    public ScheduleTableLayout(Context context, RecipientInfoResponse[] attendees, int newStartTimeSlot, int durationSlots, int availableWidth, boolean readOnly, int visibleSlots) {
        super(context);
        this.context = context;
        this.attendees = attendees;
        this.newStartTimeSlot = newStartTimeSlot;
        this.availableWidth = availableWidth;
        // Fixed height of each time label, passed on to each schedule row by syncRowHeights, and
        // also the step used for the initial scroll offset.
        this.rowHeight = context.getResources().getDimensionPixelOffset(R.dimen.scheduler_table_row_height);
        this.durationSlots = durationSlots;
        this.visibleSlots = visibleSlots;
        this.readOnly = readOnly;
        // A negative duration means the selection runs to the end of the day. Example: start slot
        // 20 gives 48 - 20 = 28 slots, up to midnight.
        if (durationSlots < 0)
            this.durationSlots = 48 - newStartTimeSlot;
        // This exact object stays the placeholder photo for every badge, which is why
        // bindContactBadge can compare by identity.
        this.defaultPhoto = ContextCompat.getDrawable(this.context, DrawableResources.ic_contact_picture);
        this.queryHandler = new ContactQueryHandler(context.getContentResolver());
        accessibilityManager = (AccessibilityManager)context.getSystemService(Context.ACCESSIBILITY_SERVICE);

        createViews();
        assignIds();
        setViewTags();
        // The tables live inside their scroll views, with scheduleScroll inside
        // verticalScheduleScroll, so the body scrolls horizontally and vertically.
        attendeeScroll.addView(attendeeTable);
        timeScroll.addView(timeTable);
        // The time column's bar is hidden; it follows the body through SyncedScrollView.
        timeScroll.setVerticalScrollBarEnabled(false);
        verticalScheduleScroll.addView(scheduleScroll);
        scheduleScroll.addView(scheduleTable);
        arrangeViews();
        this.setBackgroundColor(Color.WHITE);

        addCornerHeader();
        addAttendeeRow();
        syncHeaderHeights();
        getTableRowHeaderCellWidth();
        buildTimeAndScheduleRows();
        syncRowHeights();
        // A start slot of 0 or more highlights that slot's range. A negative one highlights the
        // first visibleSlots slots instead and leaves newStartTimeSlot negative.
        if (this.newStartTimeSlot >= 0) {
            setSelectedTimeSlot(this.newStartTimeSlot);
        } else {
            highlightDefaultSelection();
        }

        // Posted so the scroll runs once the view is attached and laid out, when the time table
        // has a height to scroll within.
        timeScroll.post(new Runnable() {

            @Override
            public void run() {
                int startSlot = ScheduleTableLayout.this.newStartTimeSlot;
                // Scroll so that three slots above the selected start time are visible
                int y = (startSlot < 3) ? 0 : (startSlot - 3) * rowHeight;
                timeScroll.scrollTo(0, y);
            }
        });
    }

    /**
     * The corner table takes the top-left spot with no rules. The attendee header sits to its
     * right and stretches to the right edge, the time column sits below it, and the body sits
     * right of the time column and below the header, so the four parts form a two-by-two grid.
     */
    public final void arrangeViews () {
        RelativeLayout.LayoutParams attendeeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        attendeeParams.addRule(RelativeLayout.RIGHT_OF, cornerTable.getId());
        attendeeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        RelativeLayout.LayoutParams timesParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        timesParams.addRule(RelativeLayout.BELOW, cornerTable.getId());

        RelativeLayout.LayoutParams scheduleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        scheduleParams.addRule(RelativeLayout.RIGHT_OF, timeScroll.getId());
        scheduleParams.addRule(RelativeLayout.BELOW, attendeeScroll.getId());

        this.addView(cornerTable);
        this.addView(attendeeScroll, attendeeParams);
        this.addView(timeScroll, timesParams);
        this.addView(verticalScheduleScroll, scheduleParams);
    }

    /**
     * Must run after addCornerHeader, whose createCornerRow has already taken the corner width off
     * availableWidth.
     */
    public final void addAttendeeRow() {
        attendeeTable.addView(createAttendeeRow());
    }

    public final void addCornerHeader() {
        cornerTable.addView(createCornerRow());
     }

    /**
     * Horizontal scroll view that copies its x offset to its partner, chosen by its tag. The
     * copied scroll fires the partner's onScrollChanged, which copies the same offset back.
     * View.scrollTo only calls onScrollChanged when the position changes, so the exchange stops
     * there.
     */
    public class SyncedHorizontalScrollView extends HorizontalScrollView {

        public SyncedHorizontalScrollView(Context context) {
            super(context);
        }

        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {
            // The tag comes from setViewTags; the cast and equalsIgnoreCase need it to be set
            // before any scrolling happens.
            String scrollTag = (String) this.getTag();
            if (scrollTag.equalsIgnoreCase("AttendeesHorizontalScrollView")) {
                // Only the x offset is copied, because the body's vertical position belongs to
                // verticalScheduleScroll.
                scheduleScroll.scrollTo(l, 0);
            } else {
                attendeeScroll.scrollTo(l, 0);
            }
        }
    }

    /**
     * Vertical counterpart of SyncedHorizontalScrollView, pairing the time column with the body.
     */
    public class SyncedScrollView extends ScrollView {

        public SyncedScrollView(Context context) {
            super(context);
        }

        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {
            String scrollTag = (String) this.getTag();
            // The time column drives the body, and any other tag, meaning the body, drives the
            // time column; only the y offset is copied.
            if (scrollTag.equalsIgnoreCase("TimeScrollView")) {
                verticalScheduleScroll.scrollTo(0, t);
            } else {
                timeScroll.scrollTo(0, t);
            }
        }
    }

    /**
     * Builds the one-cell corner row above the time column and, as a side effect, subtracts that
     * cell's width from availableWidth.
     */
    public TableRow createCornerRow() {
        Resources resource = context.getResources();
        int marginLeft = resource.getDimensionPixelOffset(R.dimen.scheduler_table_column_time_header_margin_left);
        int marginTop = resource.getDimensionPixelOffset(R.dimen.scheduler_table_column_time_header_margin_top);
        int marginRight = resource.getDimensionPixelOffset(R.dimen.scheduler_table_column_time_header_margin_right);
        int marginBottom = resource.getDimensionPixelOffset(R.dimen.scheduler_table_column_time_header_margin_bottom);
        int width = resource.getDimensionPixelOffset(R.dimen.scheduler_table_time_row_width);

        TableRow.LayoutParams cornerParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        cornerParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);

        TableRow cornerRow = new TableRow(context);
        cornerRow.setId(generateViewId());
        // The cell is empty. The fixed width set next becomes columnWidths[0] once measured, and
        // every time label gets that width, so the corner and the time column line up.
        TextView cornerHeader = createHeaderCell("");
        cornerHeader.setWidth(width);
        cornerHeader.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        cornerRow.addView(cornerHeader, cornerParams);

        // The size of the corner table will directly influence the width of the AttendeesTable. So find out what that size is,
        // and then reduce our original availableWidth by that amount.
        cornerHeader.measure(0, 0);
        // measure(0, 0) passes unspecified specs, so the measured width is the cell's own width
        // including padding.
        availableWidth -= cornerHeader.getMeasuredWidth();

        return cornerRow;
    }

    /**
     * Builds the header row of contact badges and derives one shared column width. Example on a
     * phone (5 columns) with 1000 px left after the corner, margins 4 + 4, offset 16 and 3
     * attendees: 1000 - 3 * 8 - 16 = 960, and since 3 < 5 each column gets 960 / 3 = 320 px. With
     * 8 attendees: 1000 - 64 - 16 = 920, and 920 / 5 = 184, so five columns fit and the rest
     * scroll. Either result is raised to the minimum column width if smaller.
     */
    public TableRow createAttendeeRow() {
        final TableRow attendeeRow = new TableRow(context);
        attendeeRow.setId(generateViewId());
        Resources resource = context.getResources();

        TableRow.LayoutParams attendeeParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        int marginLeft = resource.getDimensionPixelOffset(R.dimen.scheduler_table_column_attendees_margin_left);
        int marginTop = resource.getDimensionPixelOffset(R.dimen.scheduler_table_column_attendees_margin_top);
        int marginRight = resource.getDimensionPixelOffset(R.dimen.scheduler_table_column_attendees_margin_right);
        int marginBottom = resource.getDimensionPixelOffset(R.dimen.scheduler_table_column_attendees_margin_bottom);
        attendeeParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);

        // Recreated on every call so its entries stay index-aligned with the badges added below.
        attendeeAvailability = new ArrayList<>();

        int offset = context.getResources().getDimensionPixelOffset(R.dimen.scheduler_table_column_width_offset);
        // Each attendee's left and right margins and one fixed offset are taken out before the
        // split.
        availableWidth = availableWidth - (attendees.length*(marginLeft+marginRight)) - offset;

        // Large screens show up to 7 columns at once, others 5.
        int maxColumns = AvailabilityFragment.isLargeScreen(context) ? 7 : 5;
        int width = 0;
        if (attendees.length < maxColumns) { // If there are fewer than 7 attendees on a tablet or 5 on a phone, divide the width evenly among all of them
            // Divides by the attendee count, so an empty attendees array throws
            // ArithmeticException here.
            width = availableWidth / attendees.length;
        }
        else { // There are either 7 or more attendees on a tablet or 5 or more attendees on a phone
            width = availableWidth / maxColumns;
        }

        int defaultColumnWidth = context.getResources().getDimensionPixelOffset(R.dimen.scheduler_table_min_column_width); // Determine a default column width
        if (width < defaultColumnWidth) { // Set the column width to the default column width if the column is too small
            width = defaultColumnWidth;
        }

        final int columnWidth = width;

        // Each attendee adds one availability string and one badge in the same order, which lets
        // the schedule and highlight code pair cell i with attendeeAvailability entry i.
        for (final RecipientInfoResponse attendee : attendees) {
            // Fills an array list with all of the attendee availability statuses
            if (attendee.recipientInfos.size() > 0 && !TextUtils.isEmpty(attendee.recipientInfos.get(0).freeBusy)) {
                attendeeAvailability.add(attendee.recipientInfos.get(0).freeBusy);
            } else {
                // Fallback when there is no recipient info or its free/busy text is empty: every
                // slot gets code 4, drawn as unknown and never counted as busy.
                attendeeAvailability.add("444444444444444444444444444444444444444444444444");
            }

            // attendee.to serves as the email for the contact lookup and the badge, and the first
            // display name as the shown name.
            View attendeeView = createAttendeeView(attendee.to, attendee.getFirstDisplayName());

            attendeeRow.setLayoutParams(attendeeParams);

            // Every badge gets the same computed width here, but the schedule cells later use the
            // widths measured in getTableRowHeaderCellWidth.
            TableRow.LayoutParams  columnParams = new TableRow.LayoutParams(columnWidth, LayoutParams.WRAP_CONTENT);
            columnParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
            attendeeRow.addView(attendeeView, columnParams);
        }

        columnWidths = new int[attendeeAvailability.size()+1]; // One column for the time header plus one per attendee
        return attendeeRow;
    }

    /**
     * Returns the badge bound with the placeholder right away. It also starts an email lookup
     * whose reply, handled in ContactQueryHandler, may later rebind the same view with a contact
     * link or photo.
     */
    public View createAttendeeView(String email, String attendeeName) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // Allocate BadgeInfo object
        BadgeInfo badgeInfo = new BadgeInfo(new CalendarEvents.Attendee2(attendeeName, email), defaultPhoto);

        // Bind the contact_badge to the attendee info
        badgeInfo.view = inflater.inflate(R.layout.contact_badge, null);
        // The view was inflated without a parent, so it has no layout params until
        // createAttendeeRow adds it with its column params.
        View attendeeView = bindContactBadge(badgeInfo);
        // The tag lets code holding the view get back to its BadgeInfo.
        attendeeView.setTag(badgeInfo);

        // Start async query to see if the attendee exists in contacts
        Uri lookupUri = Uri.withAppendedPath(ContactsContract3.EMAIL_LOOKUP_URI, Uri.encode(email));
        // The email is URI-encoded so it stays one path segment. The token is one above the
        // badge's current queryToken, so onQueryComplete treats this reply as newer than anything
        // accepted so far; the BadgeInfo travels as the cookie.
        queryHandler.startQuery(badgeInfo.queryToken + 1, badgeInfo, lookupUri, CONTACT_QUERY_COLUMNS, null, null, null);

        return attendeeView;
    }

    /**
     * Static wrapper through which the query callbacks rebind a badge on a given layout; it
     * returns the view held in badgeInfo.view.
     */
    public static View getContactBadgeView (ScheduleTableLayout scheduleTableLayout, BadgeInfo badgeInfo) {
        return scheduleTableLayout.bindContactBadge(badgeInfo);
    }

    /**
     * Fills columnWidths: index 0 from the single corner cell, and indexes 1 to n from the
     * attendee badges in order. Each view is measured with unspecified specs, which do not consult
     * the width set in its layout params, so the value is the view's own natural width.
     */
    public void getTableRowHeaderCellWidth() {
        int cornerCellCount = ((TableRow) cornerTable.getChildAt(0)).getChildCount();
        int attendeeCellCount = ((TableRow) attendeeTable.getChildAt(0)).getChildCount();
        // The bound is the total cell count; with one corner cell, i - 1 maps the remaining
        // indexes onto attendee cells 0 to n - 1.
        for (int i = 0; i < cornerCellCount + attendeeCellCount; i++) {
            if (i == 0) {
                columnWidths[i] = measureWidth(((TableRow) cornerTable.getChildAt(0)).getChildAt(i));
            } else {
                columnWidths[i] = measureWidth(((TableRow) attendeeTable.getChildAt(0)).getChildAt(i - 1));
            }
        }
    }

    /**
     * Called from createCornerRow; gives centered white text with header padding.
     */
    public TextView createHeaderCell(String text) {
        Resources resource = context.getResources();
        int cellPaddingRight = resource.getDimensionPixelOffset(R.dimen.scheduler_table_column_header_padding_right);
        int cellPaddingLeft = resource.getDimensionPixelOffset(R.dimen.scheduler_table_column_header_padding_left);
        int cellPaddingBottom = resource.getDimensionPixelOffset(R.dimen.scheduler_table_column_header_padding_bottom);
        int cellPaddingTop = resource.getDimensionPixelOffset(R.dimen.scheduler_table_column_header_padding_top);

        TextView cell = new TextView(context);
        cell.setId(generateViewId());
        cell.setBackgroundColor(Color.WHITE);
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(cellPaddingLeft, cellPaddingTop, cellPaddingRight, cellPaddingBottom);

        return cell;
    }

    /**
     * Each label is exactly rowHeight tall with its text at the top, so the hour appears at the
     * top edge of its half-hour row.
     */
    public TextView createTimeLabel(String text) {
        Resources resource = context.getResources();
        int cellPaddingRight = resource.getDimensionPixelOffset(R.dimen.scheduler_table_column_body_padding_right);
        int cellPaddingLeft = resource.getDimensionPixelOffset(R.dimen.scheduler_table_column_body_padding_left);
        int cellPaddingBottom = resource.getDimensionPixelOffset(R.dimen.scheduler_table_column_body_padding_bottom);
        int cellPaddingTop = resource.getDimensionPixelOffset(R.dimen.scheduler_table_column_body_padding_top);

        TextView cell = new TextView(context);
        cell.setId(generateViewId());
        cell.setBackgroundColor(Color.WHITE);
        cell.setText(text);
        cell.setHeight(rowHeight);
        cell.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        cell.setPadding(cellPaddingLeft, cellPaddingTop, cellPaddingRight, cellPaddingBottom);

        return cell;
    }

    /**
     * Adds two time rows per hour, a labeled one for the hour and a blank one for the half hour,
     * giving slots 0 to 47, and then one schedule row per slot. Example in 12-hour mode for hour
     * 14: slot 28 gets label "2 pm" with description "2 pm", and slot 29 gets a blank label with
     * description "2,30 pm". In 24-hour mode, hour 9 gives label "09" and descriptions "9" and
     * "9,30".
     */
    public final void buildTimeAndScheduleRows() {
        TableRow scheduleRow;
        String timeAM_PM, timeAM_PMContentDescription;
        String time, timeContentDescription;
        int timeSlot = 0;
        // Read once from the device setting, so changing the setting later does not relabel the
        // rows.
        boolean twentyFourHourClock = DateFormat.is24HourFormat(context);

        for (int hour = 0; hour < 24; hour++) {
            if (twentyFourHourClock) {
                time = Integer.toString(hour);
                timeContentDescription = time + ",30";
            }
            else {
                time = Integer.toString((hour < 12) ? hour : hour - 12);
                // Hour 0 and hour 12 both reduce to 0 and are shown as 12.
                if(time.equals("0")) time ="12";
                timeContentDescription = time + ",30";
                // The AM/PM markers come from the locale and are lowercased.
                time += ((hour < 12) ? " " + DateUtils.getAMPMString(Calendar.AM).toLowerCase() : " " + DateUtils.getAMPMString(Calendar.PM).toLowerCase());
                timeContentDescription += ((hour < 12) ? " " + DateUtils.getAMPMString(Calendar.AM).toLowerCase() : " " + DateUtils.getAMPMString(Calendar.PM).toLowerCase());
            }
            // The unpadded text is saved for the content description before zero padding and the
            // blank midnight label change the visible text.
            timeAM_PM = time;
            timeAM_PMContentDescription = timeContentDescription;
            // Only 24-hour labels can be one character long, since 12-hour labels always carry a
            // suffix; single digits get a leading zero.
            if (time.length() < 2) {
                time = "0" + time;
            }
            // Midnight's label is left blank, though its content description still names the hour.
            if (hour == 0) {
                time = "";
            }
            // timeSlot rises by two per hour, so the hour row is slot 2 * hour and the half-hour
            // row is slot 2 * hour + 1.
            TableRow currRow = createTimeRow(time, timeSlot++);
            currRow.setBackgroundColor(Color.LTGRAY);
            currRow.setContentDescription(timeAM_PM);
            timeTable.addView(currRow);
            currRow = createTimeRow("", timeSlot++);
            currRow.setBackgroundColor(Color.LTGRAY);
            currRow.setContentDescription(timeAM_PMContentDescription);
            timeTable.addView(currRow);
        }

        // Runs after all time rows exist, because each schedule row copies the content description
        // of the time row at the same index.
        for (timeSlot = 0; timeSlot < 48; timeSlot++) {
            scheduleRow = createScheduleRow(timeSlot);
            String timeValueOfSlot = (String) timeTable.getChildAt(timeSlot).getContentDescription();
            scheduleRow.setBackgroundColor(Color.LTGRAY);
            scheduleRow.setContentDescription(timeValueOfSlot);
            scheduleTable.addView(scheduleRow);
        }
    }

    /**
     * Every time row is columnWidths[0] wide and uses the first bottom margin, while schedule rows
     * alternate bottom margins by slot parity.
     */
    public TableRow createTimeRow(String time, int timeSlot) {
        TableRow.LayoutParams timeParams = new TableRow.LayoutParams(columnWidths[0], LayoutParams.MATCH_PARENT);
        Resources resource = context.getResources();
        int bottomMargin;
        int marginLeft = resource.getDimensionPixelOffset(R.dimen.scheduler_table_column_time_margin_left);
        int marginTop = resource.getDimensionPixelOffset(R.dimen.scheduler_table_column_time_margin_top);
        int marginRight = resource.getDimensionPixelOffset(R.dimen.scheduler_table_column_time_margin_right);

        bottomMargin = resource.getDimensionPixelOffset(R.dimen.scheduler_table_column_time_margin_bottom_1);

        timeParams.setMargins(marginLeft, marginTop, marginRight, bottomMargin);

        TableRow timeRow = new TableRow(context);
        timeRow.setId(generateViewId());
        // The click listener reads the slot number back from this tag.
        timeRow.setTag(timeSlot);
        timeRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // In editable mode the old highlight is cleared first, either the selected range
                // or, when newStartTimeSlot is -1, the default range, and then the tapped slot
                // becomes the start. In read-only mode slot 0 is passed, whatever was tapped.
                if (!readOnly) {
                    if (newStartTimeSlot != -1) {
                        clearSelectedSlotColors();
                    } else {
                        clearAllSlotColors();
                    }
                    int startSlot = (int) view.getTag();
                    setSelectedTimeSlot(startSlot);
                } else {
                    setSelectedTimeSlot(0);
                }
            }
        });

        View timeRowLabel = createTimeLabel(time);
        timeRowLabel.setId(generateViewId());
        timeRow.addView(timeRowLabel, timeParams);

        return timeRow;
    }

    /**
     * Builds one row with a colored cell per attendee for the given slot and tags the row BUSY or
     * NOT BUSY for the selection logic. Example with codes 0, 2, 1 across three attendees: the
     * first sets NOT BUSY, the second BUSY, and the third leaves BUSY in place, because a free,
     * tentative or unknown code never overwrites BUSY.
     */
    public TableRow createScheduleRow(int timeSlot) {
        TableRow.LayoutParams scheduleChildParams;
        TableRow scheduleRow = new TableRow(context);
        // The attendee header row fixes the column count, and that count must not exceed the
        // number of availability strings.
        TableRow attRow = (TableRow) attendeeTable.getChildAt(0);
        int attendeeCount = attRow.getChildCount();

        for (int attendee = 0; attendee < attendeeCount; ++attendee) {
            // Offset by one because columnWidths[0] is the time column.
            scheduleChildParams = new TableRow.LayoutParams(columnWidths[attendee+1], LayoutParams.MATCH_PARENT);
            Resources resource = context.getResources();
            int marginLeft = resource.getDimensionPixelOffset(R.dimen.scheduler_table_column_schedule_margin_left);
            int marginTop = resource.getDimensionPixelOffset(R.dimen.scheduler_table_column_time_margin_top);
            int marginRight = resource.getDimensionPixelOffset(R.dimen.scheduler_table_column_schedule_margin_right);
            int bottomMargin1 = resource.getDimensionPixelOffset(R.dimen.scheduler_table_column_time_margin_bottom_1);
            int bottomMargin2 = resource.getDimensionPixelOffset(R.dimen.scheduler_table_column_time_margin_bottom_2);

            int bottomMargin = 0;
            // Even slots fall on the hour and odd slots on the half hour, so the two bottom
            // margins can draw hour lines differently from half-hour lines.
            if (timeSlot % 2 == 0) {
                bottomMargin = bottomMargin1;
            } else {
                bottomMargin = bottomMargin2;
            }

            scheduleChildParams.setMargins(marginLeft, marginTop, marginRight, bottomMargin);

            // Reads the single digit for this slot. A string shorter than timeSlot + 1 throws
            // StringIndexOutOfBoundsException, and a non-digit character throws
            // NumberFormatException.
            int availabilityCode = Integer.parseInt(Character.toString(attendeeAvailability.get(attendee).charAt(timeSlot)));
            View slotView = new View(context);
            slotView.setId(generateViewId());
            // Codes 2 and 3 mark the row BUSY, while 0, 1 and 4 only set NOT BUSY. A digit outside
            // 0 to 4 leaves the cell uncolored and does not touch the tag.
            switch (availabilityCode) {
            case 0: // Free
                slotView.setBackgroundColor(ContextCompat.getColor(context, ColorResourceIds.availability_free));
                if (scheduleRow.getTag() == null || !scheduleRow.getTag().equals("BUSY")) {
                    scheduleRow.setTag("NOT BUSY");
                }
                break;
            case 1: // Tentative
                slotView.setBackgroundColor(ContextCompat.getColor(context, ColorResourceIds.availability_tentative));
                if (scheduleRow.getTag() == null || !scheduleRow.getTag().equals("BUSY")) {
                    scheduleRow.setTag("NOT BUSY");
                }
                break;
            case 4: // Unknown
                slotView.setBackgroundColor(ContextCompat.getColor(context, ColorResourceIds.availability_unknown));
                if (scheduleRow.getTag() == null || !scheduleRow.getTag().equals("BUSY")) {
                    scheduleRow.setTag("NOT BUSY");
                }
                break;
            case 2: // Busy
                slotView.setBackgroundColor(ContextCompat.getColor(context, ColorResourceIds.availability_busy));
                scheduleRow.setTag("BUSY");
                break;
            case 3: // Out of Office
                slotView.setBackgroundColor(ContextCompat.getColor(context, ColorResourceIds.availability_ooo));
                scheduleRow.setTag("BUSY");
                break;
            }
            slotView.setPadding(resource.getDimensionPixelOffset(R.dimen.scheduler_table_column_schedule_padding_left),
                              resource.getDimensionPixelOffset(R.dimen.scheduler_table_column_schedule_padding_top),
                              resource.getDimensionPixelOffset(R.dimen.scheduler_table_column_schedule_padding_right),
                              resource.getDimensionPixelOffset(R.dimen.scheduler_table_column_schedule_padding_bottom));

            scheduleRow.addView(slotView, scheduleChildParams);
            // The row's id is the slot number itself rather than a generated id, which is how the
            // click listener below finds the slot; each pass sets the same value again.
            scheduleRow.setId(timeSlot);

            // Each pass replaces the listener with an identical one, so the row ends with one
            // listener that behaves like the time row's.
            scheduleRow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (!readOnly) {
                        if (newStartTimeSlot != -1) {
                            clearSelectedSlotColors();
                        } else {
                            clearAllSlotColors();
                        }

                        setSelectedTimeSlot(view.getId());
                    } else {
                        setSelectedTimeSlot(0);
                    }
                }
            });
        }

        return scheduleRow;
    }

    /**
     * The synced scroll views compare against these exact strings: the attendee and time tags mark
     * the drivers, and the other two fall into the else branches.
     */
    public final void setViewTags() {
        attendeeScroll.setTag("AttendeesHorizontalScrollView");
        scheduleScroll.setTag("ScheduleHorizontalScrollView");
        timeScroll.setTag("TimeScrollView");
        verticalScheduleScroll.setTag("ScheduleScrollView");
    }

    /**
     * measure(0, 0) gives unspecified specs, so the result is the natural height; the view's
     * measured size stays overwritten until the next layout pass.
     */
    public final int measureHeight(View view) {
        view.measure(0, 0);
        return view.getMeasuredHeight();
    }

    public final int measureWidth(View view) {
        view.measure(0, 0);
        return view.getMeasuredWidth();
    }

    /**
     * Returns true only for the first cell with the largest measured height. A later cell of equal
     * height is not tallest because the comparison is strict, and if every cell measures 0 the
     * index stays -1 and no cell is tallest. Example: heights 40, 60, 60 give true only for index
     * 1.
     */
    public final boolean isTallestCell(TableRow row, int index) {
        int childCount = row.getChildCount();
        int indexOfTallestCell = -1;
        int currentTallestHeight = 0;

        for (int i = 0; i < childCount; i++) {
            View child = row.getChildAt(i);
            int height = measureHeight(child);
            if (currentTallestHeight < height) {
                indexOfTallestCell = i;
                currentTallestHeight = height;
            }
        }

        if (indexOfTallestCell == index) return true;
        return false;
    }

    /**
     * Sets a cell's layout-param height to the row height minus that cell's top and bottom
     * margins. A one-cell row always gets it. In a wider row the loop returns after the first cell
     * that is not the tallest, so at most one cell changes; example: heights 40, 60, 40 change
     * only cell 0. The new params apply at the next layout, which here is the first one, since
     * these calls run in the constructor.
     */
    public final void setRowHeight(TableRow row, int height) {
        TableRow.LayoutParams params;
        int childCount = row.getChildCount();
        int i;

        if (row.getChildCount() == 1) {
            params = (TableRow.LayoutParams) row.getChildAt(0).getLayoutParams();
            // Example: height 60 with a top margin of 2 and a bottom margin of 1 gives 57.
            params.height = height - (params.bottomMargin + params.topMargin);
            return;
        }

        for (i = 0; i < childCount; i++) {
            params = (TableRow.LayoutParams) row.getChildAt(i).getLayoutParams();
            if (!isTallestCell(row, i)) {
                params.height = height - (params.bottomMargin + params.topMargin);
                return;
            }
        }
    }

    // used to initially initialize row height
    public void syncRowHeights() {
        // Both tables hold 48 rows in the same order, so time row i supplies the height for
        // schedule row i.
        int count = timeTable.getChildCount();

        for(int i = 0; i < count; i++) {
            TableRow timeRow = (TableRow) timeTable.getChildAt(i);
            TableRow scheduleRow = (TableRow) scheduleTable.getChildAt(i);
            int height = measureHeight(timeRow);
            setRowHeight(scheduleRow, height);
        }
    }

    /**
     * Raises the shorter of the corner row and the attendee row to the taller one's height so both
     * header parts line up. When they are equal, the attendee row is set to that same height.
     * Example: corner 50 and attendees 80 set the corner row to 80.
     */
    public void syncHeaderHeights() {
        TableRow cornerRow = (TableRow) cornerTable.getChildAt(0);
        TableRow attendeeRow = (TableRow) attendeeTable.getChildAt(0);

        int cornerHeight = measureHeight(cornerRow);
        int attendeeHeight = measureHeight(attendeeRow);

        if (cornerHeight >= attendeeHeight) {
            setRowHeight(attendeeRow, (cornerHeight > attendeeHeight ? cornerHeight : attendeeHeight));
        } else {
            setRowHeight(cornerRow, (attendeeHeight > cornerHeight ? attendeeHeight : cornerHeight));
        }
    }

    /**
     * Must run before arrangeViews, whose RIGHT_OF and BELOW rules refer to these ids.
     */
    public final void assignIds() {
        cornerTable.setId(generateViewId());
        attendeeTable.setId(generateViewId());
        timeTable.setId(generateViewId());
        scheduleTable.setId(generateViewId());
        attendeeScroll.setId(generateViewId());
        scheduleScroll.setId(generateViewId());
        timeScroll.setId(generateViewId());
        verticalScheduleScroll.setId(generateViewId());
    }

    /**
     * The scroll views are the synced subclasses, which reach their partners through these fields,
     * so all four must exist before any of them scrolls.
     */
    public final void createViews() {
        cornerTable = new TableLayout(context);
        attendeeTable = new TableLayout(context);
        timeTable = new TableLayout(context);
        scheduleTable = new TableLayout(context);
        attendeeScroll = new SyncedHorizontalScrollView(context);
        scheduleScroll = new SyncedHorizontalScrollView(context);
        timeScroll = new SyncedScrollView(context);
        verticalScheduleScroll = new SyncedScrollView(context);
        cornerTable.setBackgroundColor(Color.LTGRAY);
        attendeeScroll.setBackgroundColor(Color.LTGRAY);
        scheduleScroll.setBackgroundColor(Color.LTGRAY);
    }

    /**
     * Sets the new start time for the meeting. This is used to highlight the correct times for the meeting.
     * @param startTimeSlot - New start time slot
     */
    public void setSelectedTimeSlot(int startTimeSlot) {
        // Stored first because the loops below, and later calls to clearSelectedSlotColors, read
        // the range from this field. This method does not clear an earlier highlight, so callers
        // clear first.
        newStartTimeSlot = startTimeSlot;
        int backgroundColor = ContextCompat.getColor(context, ColorResourceIds.availability_free);
        int topRowDrawable = DrawableResources.scheduler_selector_top;
        int middleRowDrawable = DrawableResources.scheduler_selector_sides;
        int timeViewBackground = DrawableResources.scheduler_selector;

        boolean busySlot = false;
        // The range runs from start to start + durationSlots - 1, clipped at slot 47, and one BUSY
        // row anywhere in it switches the whole selection to busy styling. Example: start 16 with
        // 4 slots checks rows 16 to 19.
        for (int slot = newStartTimeSlot; slot < newStartTimeSlot + durationSlots && slot < 48; slot++) {
            if (scheduleTable.getChildAt(slot).getTag().equals("BUSY")) {
                busySlot = true;
                break;
            }
        }

        if (busySlot) {
            backgroundColor = ContextCompat.getColor(context, ColorResourceIds.availability_busy);
            topRowDrawable = DrawableResources.scheduler_selector_busy_top;
            middleRowDrawable = DrawableResources.scheduler_selector_sides_busy;
            timeViewBackground = DrawableResources.scheduler_selector_busy;
        }

        String speakText = busySlot ? context.getString(R.string.time_slot_busy)
                                    : context.getString(R.string.time_slot_available);

        // The announcement is sent only while accessibility is enabled, and it says busy or
        // available for the range as a whole.
        if (accessibilityManager.isEnabled()) {
            AccessibilityEvent at = AccessibilityEvent.obtain();
            at.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            at.getText().add(speakText);
            accessibilityManager.sendAccessibilityEvent(at);
        }

        // Same clipped range as the busy check above.
        for (int count = newStartTimeSlot; count < (newStartTimeSlot + durationSlots) && count < 48; count++) {

            TableRow scheduleRow = (TableRow) scheduleTable.getChildAt(count);
            // Each selected row and its time label are recolored; the label takes the free or busy
            // color chosen above.
            scheduleRow.setBackgroundColor(ContextCompat.getColor(context, ColorResourceIds.selection_background));
            ((TableRow) timeTable.getChildAt(count)).getChildAt(0).setBackgroundColor(backgroundColor);

            // The first slot gets the top drawable, the slot at start + durationSlots - 1 the
            // closing drawable, and the rest the side drawable. Example: start 46 with 4 slots
            // covers only 46 and 47 after clipping, so 47 gets the side drawable. A one-slot
            // selection gets only the top drawable.
            if (count == newStartTimeSlot) {
                scheduleRow.setBackgroundResource(topRowDrawable);
            } else if (count == (newStartTimeSlot + durationSlots - 1)) {
                scheduleRow.setBackgroundResource(timeViewBackground);
            } else {
                scheduleRow.setBackgroundResource(middleRowDrawable);
            }

            // Each cell switches from its availability color to the matching border color, with
            // unknown sharing the tentative color and out of office sharing the busy color; cell
            // index child pairs with attendeeAvailability entry child.
            for (int child = 0; child < scheduleRow.getChildCount(); ++child) {
                int code = Integer.parseInt(Character.toString(attendeeAvailability.get(child).charAt(count)));
                switch (code) {
                case 4: // Unknown
                    scheduleRow.getChildAt(child).setBackgroundColor(ContextCompat.getColor(context, ColorResourceIds.tentative_border_color));
                    break;
                case 0: // Free
                    scheduleRow.getChildAt(child).setBackgroundColor(ContextCompat.getColor(context, ColorResourceIds.availability_border_color));
                    break;
                case 2: // Busy
                    scheduleRow.getChildAt(child).setBackgroundColor(ContextCompat.getColor(context, ColorResourceIds.busy_border_color));
                    break;
                case 3: // Out of Office
                    scheduleRow.getChildAt(child).setBackgroundColor(ContextCompat.getColor(context, ColorResourceIds.busy_border_color));
                    break;
                case 1: // Tentative
                    scheduleRow.getChildAt(child).setBackgroundColor(ContextCompat.getColor(context, ColorResourceIds.tentative_border_color));
                    break;
                }
            }
        }
    }

    /**
     * Highlights the first visibleSlots time slots as the default selection, using the busy styling
     * if any of those slots is busy.
     */
    public void highlightDefaultSelection() {
        // Leaves newStartTimeSlot untouched, so when the constructor calls this with -1 the click
        // handlers later clear this range through clearAllSlotColors. No accessibility
        // announcement is made here.
        int backgroundColor = ContextCompat.getColor(context, ColorResourceIds.availability_free);
        int topRowDrawable = DrawableResources.scheduler_selector_top;
        int middleRowDrawable = DrawableResources.scheduler_selector_sides;
        int timeViewBackground = DrawableResources.scheduler_selector;

        // Any BUSY row among the first visibleSlots rows switches the whole default selection to
        // busy styling.
        for (int slot = 0; slot < visibleSlots && slot < 48; slot++) {
            if (scheduleTable.getChildAt(slot).getTag().equals("BUSY")) {
                backgroundColor = ContextCompat.getColor(context, ColorResourceIds.availability_busy);
                topRowDrawable = DrawableResources.scheduler_selector_busy_top;
                middleRowDrawable = DrawableResources.scheduler_selector_sides_busy;
                timeViewBackground = DrawableResources.scheduler_selector_busy;
                break;
            }
        }

        for (int count = 0; count < visibleSlots && count < 48; count++) {
            TableRow scheduleRow = (TableRow) scheduleTable.getChildAt(count);
            scheduleRow.setBackgroundColor(ContextCompat.getColor(context, ColorResourceIds.selection_background));
            ((TableRow) timeTable.getChildAt(count)).getChildAt(0).setBackgroundColor(backgroundColor);
            // Example: visibleSlots 4 gives row 0 the top drawable, rows 1 and 2 the sides and row
            // 3 the closing drawable. With visibleSlots above 48 the loop stops at row 47, which
            // then gets the side drawable.
            if (count == 0) {
                scheduleRow.setBackgroundResource(topRowDrawable);
            } else if (count == visibleSlots - 1) {
                scheduleRow.setBackgroundResource(timeViewBackground);
            } else {
                scheduleRow.setBackgroundResource(middleRowDrawable);
            }

            // Same mapping from code to border color as in setSelectedTimeSlot.
            for (int child = 0; child < scheduleRow.getChildCount(); ++child) {
                int code = Integer.parseInt(Character.toString(attendeeAvailability.get(child).charAt(count)));
                switch (code) {
                case 4: // Unknown
                    scheduleRow.getChildAt(child).setBackgroundColor(ContextCompat.getColor(context, ColorResourceIds.tentative_border_color));
                    break;
                case 0: // Free
                    scheduleRow.getChildAt(child).setBackgroundColor(ContextCompat.getColor(context, ColorResourceIds.availability_border_color));
                    break;
                case 2: // Busy
                    scheduleRow.getChildAt(child).setBackgroundColor(ContextCompat.getColor(context, ColorResourceIds.busy_border_color));
                    break;
                case 3: // Out of Office
                    scheduleRow.getChildAt(child).setBackgroundColor(ContextCompat.getColor(context, ColorResourceIds.busy_border_color));
                    break;
                case 1: // Tentative
                    scheduleRow.getChildAt(child).setBackgroundColor(ContextCompat.getColor(context, ColorResourceIds.tentative_border_color));
                    break;
                }
            }
        }
    }

    /**
     * Resets the first visibleSlots time slots to the original non-selected display.
     */
    public void clearAllSlotColors() {
        // Undoes highlightDefaultSelection over the same rows: the selection drawable is removed
        // and each cell gets back the color createScheduleRow gave it.
        for (int slot = 0; slot < visibleSlots && slot < 48; slot++) {
            TableRow scheduleRow = (TableRow) scheduleTable.getChildAt(slot);
            scheduleRow.setBackgroundColor(Color.LTGRAY);
            // Resource 0 clears the background drawable set by the highlight.
            scheduleRow.setBackgroundResource(0);
            for (int attendee = 0; attendee < scheduleRow.getChildCount(); attendee++) {
                int code = Integer.parseInt(Character.toString(attendeeAvailability.get(attendee).charAt(slot)));
                switch (code) {
                case 4: // Unknown
                    scheduleRow.getChildAt(attendee).setBackgroundColor(ContextCompat.getColor(context, ColorResourceIds.availability_unknown));
                    break;
                case 2: // Busy
                    scheduleRow.getChildAt(attendee).setBackgroundColor(ContextCompat.getColor(context, ColorResourceIds.availability_busy));
                    break;
                case 0: // Free
                    scheduleRow.getChildAt(attendee).setBackgroundColor(ContextCompat.getColor(context, ColorResourceIds.availability_free));
                    break;
                case 3: // Out of Office
                    scheduleRow.getChildAt(attendee).setBackgroundColor(ContextCompat.getColor(context, ColorResourceIds.availability_ooo));
                    break;
                case 1: // Tentative
                    scheduleRow.getChildAt(attendee).setBackgroundColor(ContextCompat.getColor(context, ColorResourceIds.availability_tentative));
                    break;
                }
            }

            // The time label goes back to white, the color createTimeLabel gave it.
            TableRow timeRow = (TableRow) timeTable.getChildAt(slot);
            timeRow.setBackgroundColor(Color.LTGRAY);
            timeRow.getChildAt(0).setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Clears only the selected time slot colors and resets to the original non-selected display.
     */
    public void clearSelectedSlotColors() {
        // Reads the range from newStartTimeSlot and durationSlots, so it must run before
        // newStartTimeSlot changes, as the click listeners do.
        for (int slot = newStartTimeSlot; slot < newStartTimeSlot + durationSlots && slot < 48; slot++) {
            TableRow scheduleRow = (TableRow) scheduleTable.getChildAt(slot);
            scheduleRow.setBackgroundColor(Color.LTGRAY);
            scheduleRow.setBackgroundResource(0);
            for (int attendee = 0; attendee < scheduleRow.getChildCount(); attendee++) {
                int code = Integer.parseInt(Character.toString(attendeeAvailability.get(attendee).charAt(slot)));
                switch (code) {
                case 4: // Unknown
                    scheduleRow.getChildAt(attendee).setBackgroundColor(ContextCompat.getColor(context, ColorResourceIds.availability_unknown));
                    break;
                case 2: // Busy
                    scheduleRow.getChildAt(attendee).setBackgroundColor(ContextCompat.getColor(context, ColorResourceIds.availability_busy));
                    break;
                case 0: // Free
                    scheduleRow.getChildAt(attendee).setBackgroundColor(ContextCompat.getColor(context, ColorResourceIds.availability_free));
                    break;
                case 3: // Out of Office
                    scheduleRow.getChildAt(attendee).setBackgroundColor(ContextCompat.getColor(context, ColorResourceIds.availability_ooo));
                    break;
                case 1: // Tentative
                    scheduleRow.getChildAt(attendee).setBackgroundColor(ContextCompat.getColor(context, ColorResourceIds.availability_tentative));
                    break;
                }
            }

            TableRow timeRow = (TableRow) timeTable.getChildAt(slot);
            timeRow.setBackgroundColor(Color.LTGRAY);
            timeRow.getChildAt(0).setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Takes a badge view and attaches it to contacts.
     */
    public final View bindContactBadge(BadgeInfo badgeInfo) {
        // Called once with the placeholder from createAttendeeView, and again from the query
        // callbacks after the photo or contactUri changes; each call updates the same view and
        // returns it.
        View badgeView = badgeInfo.view;
        QuickContactBadge photoImage = (QuickContactBadge) badgeView.findViewById(ViewIds3.badge);

        Drawable photoDrawable = badgeInfo.photo;
        // Compares identity with the default photo. Any other photo must be a
        // RoundedBitmapDrawable, because it is cast.
        if (photoDrawable != this.defaultPhoto) {
            RoundedBitmapDrawable drawable = (RoundedBitmapDrawable)photoDrawable;
            // A radius of half the intrinsic width, together with setCircular, draws the photo as
            // a circle.
            drawable.setCornerRadius(drawable.getIntrinsicWidth() / 2);
            drawable.setCircular(true);
            photoImage.setImageDrawable(drawable);
        } else {
            // Without a photo the badge shows a letter tile built from the name, or from the email
            // when the name is empty.
            photoImage.setImageDrawable(new LetterTileDrawable(context, TextUtils.isEmpty(badgeInfo.attendee.name) ? badgeInfo.attendee.email : badgeInfo.attendee.name));
        }

        // A matched contact is linked by its lookup URI; otherwise the badge is bound by email and
        // name instead.
        if (badgeInfo.contactUri != null) {
            photoImage.assignContactUri(badgeInfo.contactUri);
        } else {
            photoImage.setExcludeMimes(true);
            photoImage.assignContactFromEmail(badgeInfo.attendee.email, true);
            photoImage.setContactName(badgeInfo.attendee.name);
        }
        // The 48 is in pixels, passed straight to setMaxHeight.
        photoImage.setMaxHeight(48);
        // The spoken label falls back to the email when the name is empty.
        if(!TextUtils.isEmpty(badgeInfo.attendee.name)) photoImage.setContentDescription(badgeInfo.attendee.name);
        else photoImage.setContentDescription(badgeInfo.attendee.email);
        return badgeView;
    }

    /**
     * Returns the start of the current selection; when the constructor got a negative start, it
     * stays negative until a row is tapped.
     */
    public int getNewStartTimeSlot() {
        return newStartTimeSlot;
    }

}
