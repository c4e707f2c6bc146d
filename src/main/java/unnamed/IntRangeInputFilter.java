package unnamed;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * An {@link InputFilter} that limits input to integers not above a maximum value.
 */
public class IntRangeInputFilter implements InputFilter {
    /** The maximum allowed value */
    public int maxValue;

    /**
     * Creates a new {@link IntRangeInputFilter}.
     *
     * @param maxValue The maximum allowed value
     */
    public IntRangeInputFilter(int maxValue) {
        this.maxValue = maxValue;
    }

    /** {@inheritDoc} */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                               int dstart, int dend) {
        try {
            // Builds the text as it would read after this edit, so the limit applies to the whole
            // number, not just the typed characters.
            StringBuilder sb = new StringBuilder(dest);
            sb.replace(dstart, dend, source.subSequence(start, end).toString());
            if (Integer.parseInt(sb.toString()) <= maxValue) {
                // Accept
                return null;
            }
        } catch (NumberFormatException e) {
            // Ignore
        }
        // Returning an empty string rejects the edit. Empty, non-numeric or int-overflowing text
        // fails parseInt and ends up here.
        return "";
    }
}
