/*
 * Flattens the view entries, the account calendars, the device calendars and a closing settings
 * row into one list, items, which backs every adapter call. rebuild() makes items again from
 * viewItems, calendars and personalCalendars; the two update methods that replace a calendar list
 * call it. Changes made in place (a calendar's visibility, the invite count, the selected view)
 * need only notifyDataSetChanged, because items holds the same objects. getView makes a new
 * CheckedTextView for every row, checks the selected view and the visible calendars, and colors
 * calendar rows.
 */
package com.zalrenex.maas360.calendar;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.zalrenex.maas360.android.pim.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import unnamed.EmailAccount;
import unnamed.MiscUtils;

/**
 * The calendar's drawer: the views (invites with their count, agenda, day, 3 days, work week, week,
 * month, year), the accounts' calendars and the device's own calendars, each shown or hidden, and
 * the calendar settings.
 */
public class DrawerAdapter extends BaseAdapter {
    public static final int TYPE_VIEW = 1;
    public static final int TYPE_HEADER = 2;
    public static final int TYPE_CALENDAR = 3;
    /**
     * The settings row is a HeaderItem with this type instead of TYPE_HEADER. isEnabled therefore
     * lets it be tapped, and getView draws it in normal weight.
     */
    public static final int TYPE_SETTINGS = 5;
    public static final int TYPE_PERSONAL_CALENDAR = 6;

    /**
     * Declaration order is the drawer order. calendarView is the code compared with the adapter's
     * viewType to mark the selected row; no constant uses 0.
     */
    public enum ViewType {
        INVITES(8, R.string.drawer_invites), AGENDA(1, R.string.drawer_agenda), DAY(2, R.string.drawer_day),
        THREE_DAY(4, R.string.drawer_three_day), WORK_WEEK(9, R.string.drawer_work_week),
        WEEK(3, R.string.drawer_week), MONTH(5, R.string.drawer_month), YEAR(6, R.string.drawer_year);

        public final int calendarView;
        public final int label;

        ViewType(int calendarView, int label) {
            this.calendarView = calendarView;
            this.label = label;
        }
    }

    public abstract static class DrawerItem {
        public abstract int getType();

        public abstract String getDisplayName(Context context);
    }

    public static class ViewItem extends DrawerItem {
        public final ViewType viewType;
        public int count;

        public ViewItem(ViewType viewType) {
            this.viewType = viewType;
        }

        @Override
        public int getType() {
            return TYPE_VIEW;
        }

        @Override
        public String getDisplayName(Context context) {
            String name = context.getString(viewType.label);
            // The count shows only when positive. For 3 pending invites the row reads "<label>
            // (3)"; at 0 it is the bare label.
            return count > 0 ? name + " (" + count + ")" : name;
        }
    }

    public static class HeaderItem extends DrawerItem {
        public final String name;
        public final int type;

        public HeaderItem(String name, int type) {
            this.name = name;
            this.type = type;
        }

        @Override
        public int getType() {
            return type;
        }

        @Override
        public String getDisplayName(Context context) {
            return name;
        }
    }

    public static class CalendarItem extends DrawerItem {
        public final long calendarId;
        public final String name;
        public final int color;
        public int visible;
        public final int type;

        public CalendarItem(long calendarId, String name, int color, int visible, int type) {
            this.calendarId = calendarId;
            this.name = name;
            this.color = color;
            this.visible = visible;
            this.type = type;
        }

        @Override
        public int getType() {
            return type;
        }

        @Override
        public String getDisplayName(Context context) {
            return name;
        }

        public long getCalendarId() {
            return calendarId;
        }

        /** 1 when its events are shown, else 0. */
        public int isVisible() {
            return visible;
        }
    }

    public final Context context;
    public final List<ViewItem> viewItems = new ArrayList<ViewItem>();
    public List<CalendarItem> calendars = new ArrayList<CalendarItem>();
    public List<CalendarItem> personalCalendars = new ArrayList<CalendarItem>();
    public final List<DrawerItem> items = new ArrayList<DrawerItem>();
    /**
     * Holds the calendarView code of the selected view. It starts at 0, which matches no ViewType,
     * so no view row is checked until setViewType is called.
     */
    public int viewType;

    public DrawerAdapter(Context context) {
        this.context = context;
        // One item per constant in values() order, so each item's index equals its constant's
        // ordinal, which updateInvitesCount relies on.
        for (ViewType type : ViewType.values()) {
            viewItems.add(new ViewItem(type));
        }
        // Both calendar lists are still empty here, so the first build holds only the view rows
        // and the settings row.
        rebuild();
    }

    /**
     * Order: the view rows; a header and the account calendars if there are any; a header and the
     * device calendars if there are any; then the settings row, always last. It is also called
     * from the constructor.
     */
    public final void rebuild() {
        // items is built from scratch each time, and the header rows are new objects on every
        // call.
        items.clear();
        items.addAll(viewItems);
        if (!calendars.isEmpty()) {
            items.add(new HeaderItem(context.getString(R.string.drawer_calendars), TYPE_HEADER));
            items.addAll(calendars);
        }
        if (!personalCalendars.isEmpty()) {
            items.add(new HeaderItem(context.getString(R.string.drawer_personal_calendars), TYPE_HEADER));
            items.addAll(personalCalendars);
        }
        items.add(new HeaderItem(context.getString(R.string.drawer_calendar_settings), TYPE_SETTINGS));
        notifyDataSetChanged();
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
        notifyDataSetChanged();
    }

    public void updateEventStatus(long calendarId, int visible, int itemType) {
        // The list to search is chosen by itemType; any type other than TYPE_PERSONAL_CALENDAR
        // searches the account calendars. Every item with a matching id is updated, and no rebuild
        // is needed because items holds these same objects.
        for (CalendarItem item : itemType == TYPE_PERSONAL_CALENDAR ? personalCalendars : calendars) {
            if (item.calendarId == calendarId) {
                item.visible = visible;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The accounts' calendars (AllInOneActivity.calendarProjection rows), named by their account
     * when there are several accounts.
     */
    public void updateEventsList(Cursor cursor, List<EmailAccount> accounts) {
        // A new list is built and swapped in, and rebuild() then puts it into items.
        List<CalendarItem> result = new ArrayList<CalendarItem>();
        // A null cursor gives an empty list, which removes the calendars section. Reading starts
        // at the cursor's current position, and the cursor is not closed here, so closing it stays
        // with the caller.
        while (cursor != null && cursor.moveToNext()) {
            String name = cursor.getString(3);
            // With more than one account, column 2 is added to the name, giving "<col3> (<col2>)",
            // or column 2 alone when column 3 is null.
            if (accounts != null && accounts.size() > 1) {
                name = name == null ? cursor.getString(2) : name + " (" + cursor.getString(2) + ")";
            }
            // Column 1 is used when the name is still null. Column 4 is the color and column 5 the
            // visible flag.
            result.add(new CalendarItem(cursor.getLong(0), name == null ? cursor.getString(1) : name,
                    cursor.getInt(4), cursor.getInt(5), TYPE_CALENDAR));
        }
        calendars = result;
        rebuild();
    }

    public void updateInvitesCount(int inviteCount) {
        // Indexes by the enum ordinal, which matches the order the constructor filled viewItems
        // in.
        viewItems.get(ViewType.INVITES.ordinal()).count = inviteCount;
        notifyDataSetChanged();
    }

    /**
     * The device's own calendars (CalendarHelper.calendarProjection rows), hidden when the user
     * turned them off.
     */
    public void updateInvitesCursor(Cursor cursor) {
        // Disabled calendars are stored as decimal id strings. The empty default means every
        // calendar is shown when the preference is not set.
        Set<String> disabled = MiscUtils.getStringSetPref(context, "preferences_disabled_calendars",
                Collections.<String>emptySet());
        List<CalendarItem> result = new ArrayList<CalendarItem>();
        while (cursor != null && cursor.moveToNext()) {
            long id = cursor.getLong(0);
            // Visible is 0 when the id is in the disabled set, else 1; column 3 gives the name and
            // column 4 the color.
            result.add(new CalendarItem(id, cursor.getString(3), cursor.getInt(4),
                    disabled.contains(Long.toString(id)) ? 0 : 1, TYPE_PERSONAL_CALENDAR));
        }
        personalCalendars = result;
        rebuild();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids shift whenever rebuild adds or removes a section.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only TYPE_HEADER rows are disabled; view, calendar and settings rows stay clickable.
        return items.get(position).getType() != TYPE_HEADER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DrawerItem item = items.get(position);
        // Rows differ in style (headers, colored calendars): each is made anew.
        CheckedTextView view = new CheckedTextView(context);
        // 16dp in pixels; at density 2 that is 32px of side padding and 16px top and bottom.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        view.setText(item.getDisplayName(context));
        view.setTypeface(null, item.getType() == TYPE_HEADER ? Typeface.BOLD : Typeface.NORMAL);
        if (item instanceof ViewItem) {
            // Checked and activated only when this view's code equals the selected viewType.
            view.setChecked(((ViewItem) item).viewType.calendarView == viewType);
            view.setActivated(((ViewItem) item).viewType.calendarView == viewType);
        } else if (item instanceof CalendarItem) {
            CalendarItem calendar = (CalendarItem) item;
            // Only the value 1 counts as shown; any other value draws an empty box.
            view.setCheckMarkDrawable(calendar.visible == 1 ? android.R.drawable.checkbox_on_background
                    : android.R.drawable.checkbox_off_background);
            view.setChecked(calendar.visible == 1);
            // The OR forces full alpha: a stored 0x3366cc becomes 0xff3366cc, so a color kept
            // without alpha is not drawn transparent.
            view.setTextColor(calendar.color | 0xff000000);
        }
        return view;
    }
}
