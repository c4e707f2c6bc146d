/*
 * Stands in for Samsung's clipboard service API (android.sec.clipboard, present only on Samsung devices, not served
 * anywhere): a clipboard that keeps the last data set on it.
 */
package android.sec.clipboard;

import android.content.Context;
import android.os.Handler;
import android.sec.clipboard.data.ClipboardData;

public class ClipboardExManager {

    public ClipboardData data;

    public ClipboardExManager(Context context, Handler handler) {
    }

    public ClipboardData getData(Context context, int formatType) {
        return getData(formatType);
    }

    public ClipboardData getData(int formatType) {
        return data;
    }

    public boolean setData(Context context, ClipboardData data) {
        this.data = data;
        return true;
    }
}
