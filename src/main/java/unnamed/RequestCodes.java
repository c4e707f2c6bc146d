package unnamed;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

/**
 * The dialog themes of the calendar colors: a picker opened from a calendar screen takes the
 * accent of the calendar it belongs to.
 */
public class RequestCodes {
    public static final int[] DIALOG_THEMES = {
        R.style.CalendarTheme_Dialog_Color1, R.style.CalendarTheme_Dialog_Color2, R.style.CalendarTheme_Dialog_Color3,
        R.style.CalendarTheme_Dialog_Color4, R.style.CalendarTheme_Dialog_Color5, R.style.CalendarTheme_Dialog_Color6,
        R.style.CalendarTheme_Dialog_Color7, R.style.CalendarTheme_Dialog_Color8, R.style.CalendarTheme_Dialog_Color9
    };

    /**
     * The theme whose accent (combined_view_account_color_n for theme n) is nearest to the color.
     */
    public static int getThemeForColor(Context context, int color) {
        int theme = 0;
        int nearest = Integer.MAX_VALUE;
        for (int i = 0; i < DIALOG_THEMES.length; i++) {
            int accent = ContextCompat.getColor(context, ColorResources7.combined_view_account_color_1 + i);
            int red = Color.red(accent) - Color.red(color);
            int green = Color.green(accent) - Color.green(color);
            int blue = Color.blue(accent) - Color.blue(color);
            int distance = red * red + green * green + blue * blue;
            if (distance < nearest) {
                nearest = distance;
                theme = i;
            }
        }
        return DIALOG_THEMES[theme];
    }
}
