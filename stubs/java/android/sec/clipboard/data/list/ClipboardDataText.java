/*
 * Stands in for Samsung's plain-text clipboard data (see ClipboardExManager).
 */
package android.sec.clipboard.data.list;

import android.sec.clipboard.data.ClipboardData;

public class ClipboardDataText extends ClipboardData {

    public CharSequence mValue;

    public CharSequence GetText() {
        return mValue;
    }

    public boolean SetText(CharSequence text) {
        mValue = text;
        return true;
    }
}
