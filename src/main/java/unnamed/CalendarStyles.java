/*
 * Reads the calendar's look from the current theme, once and only in the constructor. It resolves
 * the theme's materialCalendarStyle to a style, opens that style's MaterialCalendar attributes,
 * turns each day and year attribute into an ItemStyle, and builds a fill paint for ranges. All
 * fields are final, so a theme change needs a new instance.
 */
package unnamed;

import com.google.android.material.resources.MaterialAttributes;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Paint;

/** Stores the styles used to style the {@link com.google.android.material.datepicker.MaterialCalendar}. */
public final class CalendarStyles {
  public final ItemStyle dayStyle;
  public final ItemStyle dayInvalidStyle;
  public final ItemStyle daySelectedStyle;
  public final ItemStyle dayTodayStyle;
  public final ItemStyle yearStyle;
  public final ItemStyle yearSelectedStyle;
  public final ItemStyle yearTodayStyle;
  public final Paint rangeFillPaint;

  /**
   * Creates a {@link CalendarStyles} object from style attributes.
   *
   * @param context The context to get style attributes from.
   */
  public CalendarStyles(Context context) {
    // Throws instead of returning when the theme lacks materialCalendarStyle, and the
    // MaterialCalendar canonical name goes into that error.
    int calendarStyle =
        MaterialAttributes.resolveOrThrow(
            context,
            R.attr.materialCalendarStyle,
            com.google.android.material.datepicker.MaterialCalendar.class.getCanonicalName());
    TypedArray arr =
        context.obtainStyledAttributes(
            calendarStyle, R.styleable.MaterialCalendar);

    // Each lookup passes 0 to ItemStyle.create when the style leaves that attribute unset.
    dayStyle =
        ItemStyle.create(
            context, arr.getResourceId(R.styleable.MaterialCalendar_dayStyle, 0));
    dayInvalidStyle =
        ItemStyle.create(
                context,
            arr.getResourceId(R.styleable.MaterialCalendar_dayInvalidStyle, 0));
    daySelectedStyle =
        ItemStyle.create(
                context,
            arr.getResourceId(R.styleable.MaterialCalendar_daySelectedStyle, 0));
    dayTodayStyle =
        ItemStyle.create(
            context, arr.getResourceId(R.styleable.MaterialCalendar_dayTodayStyle, 0));
    ColorStateList rangeFillColor =
        TypedArrayHelper.getColorStateList(
            context, arr, R.styleable.MaterialCalendar_rangeFillColor);
    yearStyle =
        ItemStyle.create(
            context, arr.getResourceId(R.styleable.MaterialCalendar_yearStyle, 0));
    yearSelectedStyle =
        ItemStyle.create(
                context,
            arr.getResourceId(R.styleable.MaterialCalendar_yearSelectedStyle, 0));
    yearTodayStyle =
        ItemStyle.create(
                context,
            arr.getResourceId(R.styleable.MaterialCalendar_yearTodayStyle, 0));

    this.rangeFillPaint = new Paint();
    // Only the color list's default color is kept, so the paint ignores view states such as
    // pressed or selected.
    rangeFillPaint.setColor(rangeFillColor.getDefaultColor());
    // Returns the TypedArray to the system for reuse, so every read from arr must happen before
    // this call.
    arr.recycle();
  }
}
