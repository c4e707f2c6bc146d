/*
 * Supplies no menu: getMenuId returns null and onMenuItemSelected reports every item as unhandled.
 */
package unnamed;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

public class MenuHelper {
    public Integer getMenuId(Menu menu) {
        return null;
    }

    public boolean onMenuItemSelected(MenuItem menuItem, Context context) {
        return false;
    }
}
