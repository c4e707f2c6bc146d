package unnamed;

import android.graphics.Typeface;

/**
 * The outcome of a font request: the typeface when result is 0 (success), else the failure code.
 */
public class FontResult {
    public final Typeface typeface;
    public final int result;

    public FontResult(Typeface typeface) {
        this.typeface = typeface;
        this.result = 0;
    }

    public FontResult(int result) {
        this.typeface = null;
        this.result = result;
    }

    public boolean isSuccess() {
        return result == 0;
    }
}
