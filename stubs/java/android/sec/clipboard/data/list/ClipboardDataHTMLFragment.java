/*
 * Stands in for Samsung's HTML clipboard data (see ClipboardExManager): the fragment and its plain text.
 */
package android.sec.clipboard.data.list;

import android.sec.clipboard.data.ClipboardData;

public class ClipboardDataHTMLFragment extends ClipboardData {

    public String mValuePlainText;

    public CharSequence getText() {
        return mValuePlainText;
    }
}
