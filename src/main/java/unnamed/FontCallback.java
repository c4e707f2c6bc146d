package unnamed;

import android.graphics.Typeface;

/**
 * Told the outcome of a font request: the typeface, or why there is none.
 */
public interface FontCallback {
    void notifySuccess(Typeface typeface);

    /**
     * @param reason the request's result code (FontsContractCompat.FontRequestCallback's FAIL_REASON_* values)
     */
    void notifyFailure(int reason);
}
