/*
 * Answers layout questions for action-bar style UI from the wrapped Context's application info,
 * configuration, display metrics and theme resources. Nothing is cached, so each call reads the
 * Context again.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.DisplayMetrics;

public class DisplayHelper {

    public Context context;

    public DisplayHelper(Context context) {
        this.context = context;
    }

    public static DisplayHelper create(Context context) {
        return new DisplayHelper(context);
    }

    public boolean isSupported() {
        return true;
    }

    public boolean usesLegacyLayout() {
        return context.getApplicationInfo().targetSdkVersion < 14;
    }

    public int getHalfScreenWidth() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels / 2;
    }

    /**
     * Buckets the current screen size in dp into 2 to 5. Inside the first branch width is at most
     * 600, so only the inner test matters. Width 320 gives 2, width 400 with height 800 gives 3,
     * and width 550 gives 4. Width 700, or a smallest width over 600, gives 5.
     */
    public int getScreenSizeCategory() {
        Configuration config = context.getResources().getConfiguration();
        int width = config.screenWidthDp;
        int height = config.screenHeightDp;

        // Larger screens map to a higher category
        if (config.smallestScreenWidthDp <= 600 && width <= 600 &&
                (width <= 960 || height <= 720) &&
                (width <= 720 || height <= 960)) {
            return (width < 500 &&
                    (width <= 640 || height <= 480) &&
                    (width <= 480 || height <= 640)) ?
                    (width >= 360 ? 3 : 2) :
                    4;
        }
        return 5;
    }

    public int getMaxTabWidth() {
        return context.getResources().getDimensionPixelSize(R.dimen.abc_action_bar_stacked_tab_max_width);
    }

    public int getActionBarHeight() {
        TypedArray array = context.obtainStyledAttributes(null, R.styleable.ActionBar, R.attr.actionBarStyle, 0);
        int height = array.getLayoutDimension(R.styleable.ActionBar_height, 0);

        Resources res = context.getResources();
        // When tabs are not embedded, the themed height is capped at the stacked maximum. The
        // TypedArray is recycled only after its value has been read.
        if (!shouldEmbedTabs()) {
            height = Math.min(height, res.getDimensionPixelSize(R.dimen.abc_action_bar_stacked_max_height));
        }
        array.recycle();
        return height;
    }

    public boolean shouldEmbedTabs() {
        return context.getResources().getBoolean(BoolResourceIds.abc_action_bar_embed_tabs);
    }
}
