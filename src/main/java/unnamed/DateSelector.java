package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collection;

/**
 * A mechanism for picking a day or a range of dates.
 *
 * @param <S> the type of an object representing a date selection from the mechanism that this
 *        {@link DateSelector} uses
 */
public interface DateSelector<S> extends Parcelable {
  /**
   * Returns the theme resource id for the date picker style.
   */
  int getDefaultThemeResId(Context context);

  /**
   * Creates a view based on the inflation parameters with date selection mechanism.
   *
   * @param onSelectionChangedListener listener that should be called if the selection changes
   *                                   due to actions taken within the view
   */
  View createView(
          LayoutInflater inflater,
          ViewGroup container,
          Bundle savedInstanceState,
          com.google.android.material.datepicker.CalendarConstraints constraints,
          OnSelectionChangedListener<S> onSelectionChangedListener);

  /** Returns the current selection. */
  S getSelection();

  /**
   * Returns a description of the current selection.
   */
  String getSelectionDescription(Context context);

  /**
   * Returns a hint text for the current selection.
   */
  String getSelectionHint(Context context);

  /**
   * Returns whether or not the selection is 'complete' by whatever determination the date selection
   * mechanism makes.
   */
  boolean isSelectionComplete();

  /**
   * Returns the selected days.
   */
  Collection<Long> getSelectedDays();

  /**
   * Returns the selected ranges as pairs of start and end.
   */
  Collection<Pair4<Long, Long>> getSelectedRanges();

  /**
   * Selects particular day
   *
   * @param day to be selected
   */
  void selectDay(long day);
}
