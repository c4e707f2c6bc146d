/*
 * Declares two int-valued queries, count and size, for implementors to supply.
 */
package unnamed;

import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Hosts a date selector inside a picker fragment. newInstance packs the theme, the selector and
 * the calendar constraints into the arguments bundle, and onCreate reads them back from the saved
 * state or those arguments. onCreateView then asks the selector to build its view with a themed
 * inflater. Selection changes from that view are forwarded to each listener in the inherited
 * onSelectionChangedListeners collection. onSaveInstanceState writes the same three keys, so a
 * recreated fragment restores identical fields.
 */
public final class DatePickerFragment<S> extends PickerFragment<S> {
  private static final String THEME_RES_ID_KEY = "THEME_RES_ID_KEY";
  private static final String DATE_SELECTOR_KEY = "DATE_SELECTOR_KEY";
  private static final String CALENDAR_CONSTRAINTS_KEY = "CALENDAR_CONSTRAINTS_KEY";

  public static <T> DatePickerFragment<T> newInstance(
          DateSelector<T> dateSelector,
          int themeResId,
          com.google.android.material.datepicker.CalendarConstraints calendarConstraints) {
    DatePickerFragment<T> datePicker = new DatePickerFragment<>();
    Bundle args = new Bundle();
    args.putInt(THEME_RES_ID_KEY, themeResId);
    args.putParcelable(DATE_SELECTOR_KEY, dateSelector);
    args.putParcelable(CALENDAR_CONSTRAINTS_KEY, calendarConstraints);
    datePicker.setArguments(args);
    return datePicker;
  }

  public int themeResId;
  public DateSelector<S> dateSelector;
  public com.google.android.material.datepicker.CalendarConstraints calendarConstraints;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A saved state takes precedence over the creation arguments, and both hold the same three
    // keys. When there is no saved state, this relies on newInstance having set the arguments.
    Bundle recreateBundle = savedInstanceState != null ? savedInstanceState : getArguments();
    themeResId = recreateBundle.getInt(THEME_RES_ID_KEY);
    dateSelector = recreateBundle.getParcelable(DATE_SELECTOR_KEY);
    calendarConstraints = recreateBundle.getParcelable(CALENDAR_CONSTRAINTS_KEY);
  }

  @Override
  public View onCreateView(
      LayoutInflater layoutInflater,
      ViewGroup viewGroup,
      Bundle savedInstanceState) {
    // Cloning the inflater with a theme wrapper makes the selector's view inflate under themeResId
    // rather than under the host's theme.
    LayoutInflater themedLayoutInflater =
        layoutInflater.cloneInContext(new ContextThemeWrapper(getContext(), themeResId));
    return dateSelector.createView(
        themedLayoutInflater,
        viewGroup,
        savedInstanceState,
        calendarConstraints,
        new OnSelectionChangedListener<S>() {
          @Override
          public void onResult(S result) {
            // The listener collection is read at each callback, so listeners added after the view
            // was created still receive later results.
            for (OnSelectionChangedListener<S> listener : onSelectionChangedListeners) {
              listener.onResult(result);
            }
          }
        });
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt(THEME_RES_ID_KEY, themeResId);
    outState.putParcelable(DATE_SELECTOR_KEY, dateSelector);
    outState.putParcelable(CALENDAR_CONSTRAINTS_KEY, calendarConstraints);
  }
}
