/*
 * A popup that can be shown, dismissed and checked, exposing its ListView.
 */
package unnamed;

import android.widget.ListView;

public interface Popup {
    void show();
    void dismiss();
    ListView getListView();
    boolean isShowing();

}
