/*
 * Resolves theme attributes to resource ids, here for selectableItemBackground.
 */
package unnamed;

import android.content.res.Resources;
import android.util.TypedValue;

public class ThemeAttributes {



    public static int resolveThemeAttribute(Resources.Theme theme, int attr) {
        TypedValue typedValue = new TypedValue();
        // True follows references; an unresolved attribute leaves resourceId at 0.
        theme.resolveAttribute(attr, typedValue, true);
        return typedValue.resourceId;
    }

    public static int getSelectableItemBackgroundResId(Resources.Theme theme) {
        return resolveThemeAttribute(theme, android.R.attr.selectableItemBackground);
    }
}
