/*
 * Draws a grid for one or more consecutive days, with one row per hour below a strip for all-day
 * events, and draws each event as a rectangle. setEvents stores the first Julian day, the day
 * count and a copy of the event list, then asks for layout and redraw. onDraw computes each
 * event's box and writes it into the event's left, right, top and bottom fields. onTouchEvent
 * hit-tests those same fields, so taps find events only after a draw has run. Hover events go
 * first to an EventNodeHelper, which is installed as the accessibility delegate.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * The day and week grid: a column for each day and a row for each hour, the events drawn as boxes
 * at their times (all-day events in a strip on top). A tap on an event reports it.
 */
public class CalendarEventsView extends View {
    public interface EventClickListener {
        void onEventClick(CalendarEvent event);
    }

    public final Paint linePaint = new Paint();
    public final Paint eventPaint = new Paint();
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int firstJulianDay;
    public int days = 1;
    public float hourHeight;
    public float allDayHeight;
    public float timeColumnWidth;
    public ArrayList<CalendarEvent> events = new ArrayList<CalendarEvent>();
    public EventClickListener listener;
    public final EventNodeHelper accessibilityHelper;

    public CalendarEventsView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        hourHeight = 48 * density;
        allDayHeight = 24 * density;
        timeColumnWidth = 40 * density;
        linePaint.setColor(0xffdddddd);
        textPaint.setColor(0xff000000);
        textPaint.setTextSize(12 * density);
        // Touch exploration reads the events one by one.
        accessibilityHelper = new EventNodeHelper(this);
        ViewCompat.setAccessibilityDelegate(this, accessibilityHelper);
    }

    @Override
    public boolean dispatchHoverEvent(MotionEvent event) {
        // The helper sees hover events first, and the view's own handling runs only if the helper
        // does not consume them.
        return accessibilityHelper.dispatchHoverEvent(event) || super.dispatchHoverEvent(event);
    }

    public void setEvents(int firstJulianDay, int days, List<CalendarEvent> events) {
        this.firstJulianDay = firstJulianDay;
        this.days = days;
        // Copies the list, so later changes to the caller's list do not change what is drawn.
        this.events = new ArrayList<CalendarEvent>(events);
        requestLayout();
        invalidate();
    }

    public ArrayList<CalendarEvent> getEventsForAccessibility() {
        // Returns the live list, not a copy.
        return events;
    }

    /**
     * Appends "title, date range" and then ", location" when a location is set. All-day events are
     * formatted in UTC with no time of day, and timed events are formatted with their times.
     */
    public void appendEventDescription(StringBuilder sb, CalendarEvent event) {
        sb.append(event.title).append(", ");
        int flags = DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE;
        if (event.allDay) {
            flags |= DateUtils.FORMAT_UTC;
        } else {
            flags |= DateUtils.FORMAT_SHOW_TIME;
        }
        sb.append(DateUtils.formatDateRange(getContext(), event.startMillis, event.endMillis, flags));
        if (event.location != null) {
            sb.append(", ").append(event.location);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is fixed at the all-day strip plus 24 hour rows. At density 2 that is 48 + 24
        // × 96 = 2352 pixels.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (allDayHeight + 24 * hourHeight));
    }

    @Override
    public void onDraw(Canvas canvas) {
        // With a width of 1080, an 80-pixel time column and 7 days, each column is 1000 / 7 ≈
        // 142.9 pixels.
        float columnWidth = (getWidth() - timeColumnWidth) / days;
        // This draws 25 lines, the last being the bottom edge. Hour labels go only on rows 0 to
        // 23, one text size below their line.
        for (int hour = 0; hour <= 24; hour++) {
            float y = allDayHeight + hour * hourHeight;
            canvas.drawLine(0, y, getWidth(), y, linePaint);
            if (hour < 24) {
                canvas.drawText(String.valueOf(hour), 4, y + textPaint.getTextSize(), textPaint);
            }
        }
        for (int day = 0; day <= days; day++) {
            float x = timeColumnWidth + day * columnWidth;
            canvas.drawLine(x, 0, x, getHeight(), linePaint);
        }
        for (CalendarEvent event : events) {
            // Clamps the event's days to the shown range as column indexes. With firstJulianDay
            // 100, days 7 and an event on days 98 to 102, first is 0 and last is 2.
            int first = Math.max(event.startDay, firstJulianDay) - firstJulianDay;
            int last = Math.min(event.endDay, firstJulianDay + days - 1) - firstJulianDay;
            event.left = timeColumnWidth + first * columnWidth + 1;
            event.right = timeColumnWidth + (last + 1) * columnWidth - 1;
            if (event.allDay) {
                event.top = 1;
                event.bottom = allDayHeight - 1;
            } else {
                // An event that began before the range starts at midnight of the first column.
                int startMinute = event.startDay < firstJulianDay ? 0 : event.startMinute;
                // If the event runs past its first drawn day, this box extends to midnight, and
                // the later days are drawn as separate boxes further down.
                int endMinute = event.endDay > firstJulianDay + first ? 24 * 60 : event.endMinute;
                // A timed event's stored box covers only its first column, so only that part
                // responds to taps.
                event.right = timeColumnWidth + (first + 1) * columnWidth - 1;
                event.top = allDayHeight + startMinute * hourHeight / 60;
                // Boxes are at least a quarter hour tall, which is 24 pixels when hourHeight is
                // 96.
                event.bottom = Math.max(event.top + hourHeight / 4, allDayHeight + endMinute * hourHeight / 60);
            }
            // Forces full opacity, whatever alpha the event color carries.
            eventPaint.setColor(event.color | 0xff000000);
            canvas.drawRect(event.left, event.top, event.right, event.bottom, eventPaint);
            canvas.drawText(event.title == null ? "" : event.title, event.left + 4,
                    event.top + textPaint.getTextSize(), textPaint);
            if (!event.allDay) {
                for (int day = first + 1; day <= last; day++) {
                    // Each later day starts at midnight. It ends at endMinute on the event's own
                    // end day, and at midnight when the range cuts the event off.
                    int dayEnd = day == event.endDay - firstJulianDay ? event.endMinute : 24 * 60;
                    float x = timeColumnWidth + day * columnWidth;
                    canvas.drawRect(x + 1, allDayHeight, x + columnWidth - 1,
                            allDayHeight + dayEnd * hourHeight / 60, eventPaint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motion) {
        // Only the lifting of a finger counts, and the first event in list order whose stored box
        // holds the point wins.
        if (motion.getAction() == MotionEvent.ACTION_UP && listener != null) {
            for (CalendarEvent event : events) {
                if (motion.getX() >= event.left && motion.getX() < event.right && motion.getY() >= event.top
                        && motion.getY() < event.bottom) {
                    listener.onEventClick(event);
                    return true;
                }
            }
        }
        // Returns true for every action, including the down that comes first, which is what lets
        // the view receive the later up.
        return true;
    }

    /** The Julian day of a time in the default zone. */
    public static int julianDay(long millis) {
        Time t = new Time();
        t.set(millis);
        // set fills gmtoff with the default zone's offset at that instant, so daylight saving is
        // taken into account.
        return Time.getJulianDay(millis, t.gmtoff);
    }
}
