/*
 * Resolves theme attributes into color ints or color state lists through Material attribute
 * resolution, and derives new colors from them by scaling alpha, compositing and testing
 * luminance. getColorFromValue is the shared step that turns a resolved TypedValue into a color: a
 * resource reference wins over inline data. The blending helpers build on one another:
 * blendViewColors resolves two attributes, blendWithAlpha scales the foreground alpha, and
 * blendColors composites the result.
 */
package unnamed;

import com.google.android.material.resources.MaterialAttributes;
import androidx.core.content.ContextCompat;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.Nullable;

/**
 * Utility methods to resolve color attributes and color state lists.
 */
public class ColorUtils {

    /**
     * Scales the color's alpha by the given alpha out of a full alpha (0xFF).
     */
    public static int withAlpha(int color, int alpha) {
        // Scales the color's own alpha proportionally with integer division: a color with alpha
        // 128 and an alpha argument of 128 gives 128*128/255 = 64, and an alpha argument of 255
        // leaves the color's alpha unchanged.
        return androidx.core.graphics.ColorUtils.setAlphaComponent(color, (alpha * Color.alpha(color)) / 255);
    }

    public static int getColorOrDefault(Context context, int attr, int defaultBackgroundColor) {
        // getThemeColor returns null when the attribute does not resolve in the theme, and only
        // then is the default used.
        Integer backgroundColor = ColorUtils.getThemeColor(context, attr);
        return backgroundColor != null ? backgroundColor : defaultBackgroundColor;
    }

    @ColorInt
    public static int getColorByName(Context context, int attr, String name) {
        // The resolver throws when the attribute is missing from the theme, and the name goes into
        // its error message.
        return getColorFromValue(context, MaterialAttributes.resolveTypedValueOrThrow(context, attr, name));
    }

    @ColorInt
    public static int getViewColor(View view, int attr) {
        return getColorFromValue(view.getContext(), MaterialAttributes.resolveTypedValueOrThrow(view, attr));
    }

    /**
     * Unlike getViewColor, this never throws for a missing attribute; it resolves against the
     * view's context and falls back to the default.
     */
    public static int getViewColorOrDefault(View view, int attr, int defaultColor) {
        return getColorOrDefault(view.getContext(), attr, defaultColor);
    }

    public static @ColorInt Integer getThemeColor(Context context, @AttrRes int attribute) {
        TypedValue resolved = MaterialAttributes.resolve(context, attribute);
        // The return type is a boxed Integer so that null can mean the attribute was not found.
        return resolved != null ? getColorFromValue(context, resolved) : null;
    }

    @Nullable
    public static ColorStateList resolveColor(Context context, int attribute) {
        TypedValue resolved = MaterialAttributes.resolve(context, attribute);
        if (resolved == null) {
            return null;
        }

        // A resource reference is checked first so that selector resources keep their per-state
        // colors; only otherwise is the inline value used.
        if (resolved.resourceId != 0) {
            return ContextCompat.getColorStateList(context, resolved.resourceId);
        }

        // Inline data of 0, which is fully transparent black, is treated as no color and yields
        // null.
        if (resolved.data != 0) {
            return ColorStateList.valueOf(resolved.data);
        }

        return null;
    }

    public static boolean isLightColor(@ColorInt int color) {
        // Transparent is never light; any other color counts as light when its luminance on the
        // 0..1 scale is above 0.5, so white (1.0) is light and black (0.0) is not.
        return color != Color.TRANSPARENT && androidx.core.graphics.ColorUtils.calculateLuminance(color) > 0.5;
    }

    @ColorInt
    public static int blendColors(@ColorInt int background, @ColorInt int foreground) {
        // compositeColors takes the foreground first, so the foreground is drawn over the
        // background here.
        return androidx.core.graphics.ColorUtils.compositeColors(foreground, background);
    }

    @ColorInt
    public static int blendWithAlpha(@ColorInt int background, @ColorInt int foreground,
                                     @FloatRange(from=0.0, to=1.0) float alpha) {

        // The foreground's alpha is scaled by the fraction and rounded, so alpha 200 with a
        // fraction of 0.5 becomes 100 before compositing.
        int blendedForegroundAlpha = Math.round(Color.alpha(foreground) * alpha);
        int blendedForeground = androidx.core.graphics.ColorUtils.setAlphaComponent(foreground, blendedForegroundAlpha);
        return blendColors(background, blendedForeground);
    }

    @ColorInt
    public static int blendViewColors(View view, int backgroundAttr, int foregroundAttr, float alpha) {
        int background = getViewColor(view, backgroundAttr);
        int foreground = getViewColor(view, foregroundAttr);
        return blendWithAlpha(background, foreground, alpha);
    }

    @ColorInt
    public static int getColorFromValue(Context context, TypedValue value) {
        // A resource id is looked up through the context so that references to color resources
        // resolve; otherwise data already holds the literal ARGB color.
        if (value.resourceId != 0) {
            return ContextCompat.getColor(context, value.resourceId);
        }
        return value.data;
    }
}
