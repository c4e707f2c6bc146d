/*
 * Pairs a value with its display text for use as a Spinner item, where toString supplies the shown
 * label. It can also select the spinner entry whose value equals a given one.
 */
package unnamed;

import android.widget.Spinner;

public class LabeledValue {
    public final Object value;
    public final String label;

    public LabeledValue(Object value, String label) {
        this.value = value;
        this.label = label;
    }

    @Override
    public String toString() {
        return this.label;
    }

    public static void selectItem(Spinner spinner,
                                  Object value) {
        // Every item must be a LabeledValue with a non-null value. The first match wins, and no
        // match leaves the selection unchanged.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((LabeledValue)spinner.getItemAtPosition(i)).value.equals(value)) {
                spinner.setSelection(i, true);
                return;
            }
        }
    }
}
