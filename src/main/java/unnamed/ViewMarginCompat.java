/*
 * Static helpers for the start and end margins of MarginLayoutParams. Each passes straight through
 * to the matching platform getter or setter, with no version checks or extra logic.
 */
package unnamed;

import android.view.ViewGroup;

@Deprecated
public final class ViewMarginCompat {

    @Deprecated
    public static int getMarginStart(ViewGroup.MarginLayoutParams lp) {
        return lp.getMarginStart();
    }

    @Deprecated
    public static int getMarginEnd(ViewGroup.MarginLayoutParams lp) {
        return lp.getMarginEnd();
    }

    @Deprecated
    public static void setMarginStart(ViewGroup.MarginLayoutParams lp, int marginStart) {
        lp.setMarginStart(marginStart);
    }

    @Deprecated
    public static void setMarginEnd(ViewGroup.MarginLayoutParams lp, int marginEnd) {
        lp.setMarginEnd(marginEnd);
    }
}
