package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;

/**
 * The style of one kind of item of the date picker (a day or a year: plain, invalid, selected,
 * today): its insets, fill, text and stroke colors and stroke width, read from the style resource.
 */
public final class ItemStyle {
  public final Rect insets;
  public final ColorStateList backgroundColor;
  public final ColorStateList textColor;
  public final ColorStateList strokeColor;
  public final int strokeWidth;

  public ItemStyle(Rect insets, ColorStateList backgroundColor, ColorStateList textColor,
      ColorStateList strokeColor, int strokeWidth) {
    this.insets = insets;
    this.backgroundColor = backgroundColor;
    this.textColor = textColor;
    this.strokeColor = strokeColor;
    this.strokeWidth = strokeWidth;
  }

  /**
   * @param itemStyle the style resource of the item; 0 is not a style
   */
  public static ItemStyle create(Context context, int itemStyle) {
    if (itemStyle == 0) {
      throw new IllegalArgumentException("Cannot create an ItemStyle with a styleResId of 0");
    }
    TypedArray styleableArray = context.obtainStyledAttributes(itemStyle, R.styleable.MaterialCalendarItem);
    Rect insets = new Rect(
        styleableArray.getDimensionPixelOffset(R.styleable.MaterialCalendarItem_android_insetLeft, 0),
        styleableArray.getDimensionPixelOffset(R.styleable.MaterialCalendarItem_android_insetTop, 0),
        styleableArray.getDimensionPixelOffset(R.styleable.MaterialCalendarItem_android_insetRight, 0),
        styleableArray.getDimensionPixelOffset(R.styleable.MaterialCalendarItem_android_insetBottom, 0));
    ColorStateList backgroundColor = styleableArray.getColorStateList(R.styleable.MaterialCalendarItem_itemFillColor);
    ColorStateList textColor = styleableArray.getColorStateList(R.styleable.MaterialCalendarItem_itemTextColor);
    ColorStateList strokeColor = styleableArray.getColorStateList(R.styleable.MaterialCalendarItem_itemStrokeColor);
    int strokeWidth = styleableArray.getDimensionPixelSize(R.styleable.MaterialCalendarItem_itemStrokeWidth, 0);
    styleableArray.recycle();
    return new ItemStyle(insets, backgroundColor, textColor, strokeColor, strokeWidth);
  }
}
