/*
 * Computes, once per item width, the positions, sizes and text metrics of the parts of a
 * conversation list row, so that drawing code can read plain fields instead of inflating views.
 * obtain picks a header mode from the width and from resources, and inflates the matching layout
 * offscreen. It measures and lays that layout out at an exact width and height, then copies each
 * sub-view's geometry into a new instance held in a static cache keyed by width. The static
 * helpers walk parent chains and layout params to turn view coordinates into absolute ones.
 * clearCache empties the entries; the two lazily read resource values stay.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

/**
 * Caches the measured positions and sizes of the sub-views of a conversation
 * list item, keyed by the item width.
 */
public class ConversationItemMeasurer {
  public int checkmarkX;
  public int checkmarkY;
  public int checkmarkWidth;
  public int checkmarkHeight;
  public int starX;
  public int starY;
  public int conversationStarX;
  public int conversationStarY;
  public int importantX;
  public int importantY;
  public int replyStateX;
  public int replyStateY;
  public int sendersX;
  public int sendersY;
  public int sendersWidth;
  public int sendersLines;
  public int sendersTextSize;
  public int sendersAscent;
  public int subjectX;
  public int subjectY;
  public int subjectWidth;
  public int subjectLines;
  public int subjectTextSize;
  public int subjectAscent;
  public int colorChipX;
  public int colorChipY;
  public int colorChipWidth;
  public int colorChipHeight;
  public int dateX;
  public int dateY;
  public int dateTextSize;
  public int dateAscent;
  public int numMessagesX;
  public int numMessagesY;
  public int numMessagesTextSize;
  public int numMessagesAscent;
  public int paperclipY;

  /**
   * Resource values read lazily and shared by every call; -1 means not yet read. minWidthWideMode
   * is read again while it is zero or less, and useWideHeaderMode only while it is negative.
   */
  public static int minWidthWideMode = -1;
  public static int useWideHeaderMode = -1;

  /**
   * Measurements keyed by item width in pixels; an entry is reused for any later call with that
   * width, whatever the other arguments are.
   */
  public static SparseArray<ConversationItemMeasurer> measurementCache =
      new SparseArray<ConversationItemMeasurer>();

  public static TextPaint measurePaint = new TextPaint();
  static {
    measurePaint.setTypeface(Typeface.DEFAULT);
    measurePaint.setAntiAlias(true);
  }

  /**
   * Returns the number of lines contained in the specified view.
   * This number is relevant only for views that display text.
   *
   * @param textView The text view to inspect
   *
   * @return The number of lines of text displayed by the specified view
   */
  public static int getLineCountOf(TextView textView) {
    // Integer division drops a partial line: a height of 50 with a line height of 24 gives 2. It
    // uses the laid-out height, so it is meaningful only after layout.
    return textView.getHeight() / textView.getLineHeight();
  }

  // Sums the view's offsets up through all of its parents.
  public static int getAbsoluteX(View view) {
    int x = 0;
    while (view != null) {
      // getX includes any translation, and the cast truncates toward zero. For a view inflated
      // without a parent, the loop ends after the inflated root, so the sum includes that root's
      // own position. A null view gives 0.
      x += (int)view.getX();
      ViewParent parent = view.getParent();
      view = parent != null ? (View)parent : null;
    }
    return x;
  }

  /**
   * Same walk as getAbsoluteX on the vertical axis: a view at y 12 inside a parent at y 30, under
   * a root at 0, gives 42.
   */
  public static int getAbsoluteY(View view) {
    int y = 0;
    while (view != null) {
      y += (int)view.getY();
      ViewParent parent = view.getParent();
      view = parent != null ? (View)parent : null;
    }
    return y;
  }

  public static boolean isTablet(Context context) {
    return ViewFinder.isTablet(context);
  }

  /**
   * Returns 0 for the wide layout or 1 for the normal one, the codes that getItemHeight and
   * getLayoutResource expect. In the all-mail case the mode comes straight from an integer
   * resource and is not range-checked here, so a value other than 0 or 1 makes getLayoutResource
   * throw.
   */
  public static int getHeaderMode(Context context, int width, boolean isAllMailLabel) {
    final Resources res = context.getResources();

    int headerMode;

    if (isAllMailLabel) {
      headerMode = res.getInteger(IntegerResourceIds.message_search_list_header_mode);
    } else {
      if (minWidthWideMode <= 0) {
        minWidthWideMode =
            res.getDimensionPixelSize(R.dimen.minimum_width_wide_mode);
      }

      // Cache the "useWide" integer as well.
      if (useWideHeaderMode < 0) {
        useWideHeaderMode = res.getInteger(IntegerResourceIds.message_use_wide_header_mode);
      }

      // Wide mode needs the resource switch to be nonzero and the width to be strictly above the
      // minimum. With a minimum of 600, width 800 gives mode 0 and width 600 gives mode 1.
      final boolean shouldUseWideHeaderMode =
          useWideHeaderMode != 0 && width > minWidthWideMode;

      headerMode = shouldUseWideHeaderMode ? 0 : 1;
    }

    return headerMode;
  }

  /**
   * Returns the laid-out width, plus the left and right margins when asked, floored at 0: width 40
   * with margins 4 and 6 gives 50. The layout params are cast to MarginLayoutParams even when
   * margins are not wanted, so the view must carry that type.
   */
  public static int getOuterWidth(View view, boolean withMargin) {
    ViewGroup.LayoutParams lp = view.getLayoutParams();
    ViewGroup.MarginLayoutParams marginLayoutParams =
        (ViewGroup.MarginLayoutParams) lp;

    final int measuredWidth = view.getWidth();

    // Don't include the margin if we were told to not use the margin
    // properties associated with the view.
    final int totalWidth = withMargin
      ? measuredWidth + (marginLayoutParams.leftMargin +
          marginLayoutParams.rightMargin)
      : measuredWidth;

    return totalWidth >= 0 ? totalWidth : 0;
  }

  /**
   * Vertical counterpart of getOuterWidth: it adds the top and bottom margins when asked and never
   * returns less than 0.
   */
  public static int getOuterHeight(View view, boolean withMargin) {
    ViewGroup.LayoutParams lp = view.getLayoutParams();
    ViewGroup.MarginLayoutParams marginLayoutParams =
        (ViewGroup.MarginLayoutParams) lp;

    final int measuredHeight = view.getHeight();

    // Don't include the margin if we were told to not use the margin
    // properties associated with the view.
    final int totalHeight = withMargin
      ? measuredHeight + (marginLayoutParams.topMargin +
          marginLayoutParams.bottomMargin)
      : measuredHeight;

    return totalHeight >= 0 ? totalHeight : 0;
  }

  /**
   * Mode 0 takes the wide item height; any other value takes the normal one.
   */
  public static int getItemHeight(Context context, int headerMode) {
    final Resources res = context.getResources();
    return headerMode == 0
        ? res.getDimensionPixelSize(
            R.dimen.message_list_item_height_wide)
        : res.getDimensionPixelSize(
            R.dimen.message_list_item_height_normal);
  }

  /**
   * Maps the mode codes from getHeaderMode to layouts; any other value throws
   * IllegalArgumentException.
   */
  public static int getLayoutResource(int headerMode) {
    switch (headerMode) {
      case 0:
        return R.layout.message_list_item_wide;
      case 1:
        return R.layout.message_list_item_normal;
      default:
        throw new IllegalArgumentException(
            "Unknown conversation header view mode " + headerMode);
    }
  }

  /**
   * Returns the cached measurements for the width, or builds them on first use. The header mode,
   * and so the layout that is measured, is chosen only on that first call, so isAllMailLabel has
   * no effect for a width already cached. The new instance enters the cache before its fields are
   * filled.
   */
  public static ConversationItemMeasurer obtain(
      Context context,
      int width,
      boolean isAllMailLabel) {
    ConversationItemMeasurer measurements = measurementCache.get(width);

    if (measurements == null) {
      measurements = new ConversationItemMeasurer();
      measurementCache.put(width, measurements);

      final int headerMode = getHeaderMode(context, width, isAllMailLabel);
      final int conversationHeight = getItemHeight(context, headerMode);
      final int resourceId = getLayoutResource(headerMode);

      // Inflate the conversation view and measure it against the given
      // height and width.
      LayoutInflater inflater = LayoutInflater.from(context);

      // Inflated with a null parent, so it is not attached anywhere. Both measure and layout must
      // run before the coordinates and sizes below can be read, because they come from the
      // laid-out frame.
      final View conversationView = inflater.inflate(resourceId, null);

      // EXACTLY specs force the root to the given width and to the item height from getItemHeight,
      // for example 800 by the wide height in mode 0.
      conversationView.measure(
          View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(conversationHeight, View.MeasureSpec.EXACTLY));

      conversationView.layout(0, 0, width, conversationHeight);

      // Cache x, y, width, and height of all the sub-views.
      View checkmark = conversationView.findViewById(ResourceIds3.checkmark);
      measurements.checkmarkX = getAbsoluteX(checkmark);
      measurements.checkmarkY = getAbsoluteY(checkmark);
      // The checkmark's size includes its margins, unlike the senders, subject and color chip
      // sizes below.
      measurements.checkmarkWidth = getOuterWidth(checkmark, true);
      measurements.checkmarkHeight = getOuterHeight(checkmark, true);

      View star = conversationView.findViewById(ResourceIds3.star);
      measurements.starX = getAbsoluteX(star);
      measurements.starY = getAbsoluteY(star);

      View conversationStar =
          conversationView.findViewById(ResourceIds3.conversation_star);

      measurements.conversationStarX = getAbsoluteX(conversationStar);
      measurements.conversationStarY = getAbsoluteY(conversationStar);

      View important = conversationView.findViewById(ResourceIds3.important);
      measurements.importantX = getAbsoluteX(important);
      measurements.importantY = getAbsoluteY(important);

      View replyState = conversationView.findViewById(ResourceIds3.reply_state);
      measurements.replyStateX = getAbsoluteX(replyState);
      measurements.replyStateY = getAbsoluteY(replyState);

      TextView senders = (TextView)conversationView.findViewById(ResourceIds3.senders);
      measurements.sendersX = getAbsoluteX(senders);
      measurements.sendersY = getAbsoluteY(senders);
      measurements.sendersWidth = getOuterWidth(senders, false);
      // The line count comes from the laid-out height, so it reflects the space the layout
      // reserves, not any text content.
      measurements.sendersLines = getLineCountOf(senders);
      measurements.sendersTextSize = (int)senders.getTextSize();
      // Paint ascent is negative, measured above the baseline, so a rounded negative pixel value
      // is stored: -18.6 becomes -19.
      measurements.sendersAscent =
          Math.round(senders.getPaint().ascent());

      TextView subject = (TextView)conversationView.findViewById(ResourceIds3.subject);
      measurements.subjectX = getAbsoluteX(subject);
      measurements.subjectY = getAbsoluteY(subject);
      measurements.subjectWidth = getOuterWidth(subject, false);
      measurements.subjectLines = getLineCountOf(subject);
      measurements.subjectTextSize = (int)subject.getTextSize();
      measurements.subjectAscent = Math.round(subject.getPaint().ascent());

      View colorChip = conversationView.findViewById(ResourceIds3.color_chip);
      measurements.colorChipX = getAbsoluteX(colorChip);
      measurements.colorChipY = getAbsoluteY(colorChip);
      measurements.colorChipWidth = getOuterWidth(colorChip, false);
      measurements.colorChipHeight = getOuterHeight(colorChip, false);

      TextView date = (TextView)conversationView.findViewById(ResourceIds3.date);
      // Stored as the right edge rather than the left: a date view at x 300 with width 60 yields
      // 360.
      measurements.dateX = getAbsoluteX(date) + date.getWidth();
      measurements.dateY = getAbsoluteY(date);
      measurements.dateTextSize = (int)date.getTextSize();
      measurements.dateAscent = Math.round(date.getPaint().ascent());

      TextView numOfMessages =
          (TextView) conversationView.findViewById(ResourceIds3.num_messages);
      // Also the right edge, as for the date.
      measurements.numMessagesX =
          getAbsoluteX(numOfMessages) + numOfMessages.getWidth();
      measurements.numMessagesY = getAbsoluteY(numOfMessages);
      measurements.numMessagesTextSize = (int)numOfMessages.getTextSize();
      measurements.numMessagesAscent = Math.round(numOfMessages.getPaint().ascent());

      View paperClip = conversationView.findViewById(ResourceIds3.paperclip);
      // Only the paperclip's vertical position is kept.
      measurements.paperclipY = getAbsoluteY(paperClip);

    }
    return measurements;
  }

  public static void clearCache() {
    // Empties only the per-width entries, so the next obtain for any width inflates and measures
    // again; minWidthWideMode and useWideHeaderMode keep their values.
    measurementCache.clear();
  }
}
