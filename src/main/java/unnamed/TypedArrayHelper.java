/*
 * Static helpers for reading styled attributes and font-scale settings. The color and drawable
 * readers first resolve the attribute's resource id through AppCompatResources and fall back to
 * the TypedArray's own value when there is no id or nothing resolves. The dimension reader follows
 * a theme-attribute reference one level. The font-scale checks compare the configuration's
 * fontScale to fixed thresholds.
 */
package unnamed;

import androidx.appcompat.content.res.AppCompatResources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.TintTypedArray;

/**
 * Helper class for retrieving theme attributes
 */
public class TypedArrayHelper {
    /**
     * A literal color has no resource id, so getResourceId returns the default 0 and the
     * TypedArray's own getColorStateList is used; a resource id is resolved by AppCompatResources
     * first.
     */
    public static ColorStateList getColorStateList(Context context, TypedArray typedArray, int index) {
        if (typedArray.hasValue(index)) {
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList colorStateList = AppCompatResources.getColorStateList(context, resourceId);
                if (colorStateList != null) {
                    return colorStateList;
                }
            }
        }
        return typedArray.getColorStateList(index);
    }

    /**
     * Same as getColorStateList, for a TintTypedArray.
     */
    public static ColorStateList getTintColorStateList(Context context, TintTypedArray attributes, int index) {
        if (attributes.hasValue(index)) {
            int resId = attributes.getResourceId(index, 0);
            if (resId != 0) {
                ColorStateList linkColorList = AppCompatResources.getColorStateList(context, resId);
                if (linkColorList != null) {
                    return linkColorList;
                }
            }
        }

        return attributes.getColorStateList(index);
    }

    public static int getDimensionPixelSizeFromAttr(Context context, TypedArray a, int index, int defaultValue) {
        TypedValue tv = new TypedValue();
        // When the value is a reference to a theme attribute, tv.data holds that attribute's id,
        // resolved against the context's theme; the temporary TypedArray is recycled before
        // returning.
        if (a.getValue(index, tv) && tv.type == TypedValue.TYPE_ATTRIBUTE) {
            TypedArray resolved = context.getTheme().obtainStyledAttributes(new int[]{tv.data});
            int dimensionPixelSize = resolved.getDimensionPixelSize(0, defaultValue);
            resolved.recycle();
            return dimensionPixelSize;
        }
        // A direct dimension is read as usual, and an unset index gives defaultValue.
        return a.getDimensionPixelSize(index, defaultValue);
    }

    /**
     * Same lookup order as getColorStateList, for drawables.
     */
    public static Drawable getDrawableFromAttr(Context context, TypedArray attributes, int index) {
        if (attributes.hasValue(index)) {
            int resId = attributes.getResourceId(index, 0);
            if (resId != 0) {
                Drawable linkDrawable = AppCompatResources.getDrawable(context, resId);
                if (linkDrawable != null) {
                    return linkDrawable;
                }
            }
        }
        return attributes.getDrawable(index);
    }

    /**
     * 1.0 at the default system text size; larger values mean larger text.
     */
    public static float getFontScale(Context context) {
        return context.getResources().getConfiguration().fontScale;
    }

    /**
     * Returns the index if the attribute has a value, otherwise the alternate value.
     */
    public static int getIntIfPresent(TypedArray attributes, int index, int alternateValue) {
        if (attributes.hasValue(index)) {
            return index;
        }

        // no value at index so return alternate value
        return alternateValue;
    }

    /**
     * Returns a ContextThemeWrapper for the attribute's resource id, or null if none is set.
     */
    public static ContextThemeWrapper getContextThemeWrapper(Context context, TypedArray attributes, int index) {
        ContextThemeWrapper themedResource = null;

        if (attributes.hasValue(index)) {
            // returns 0 if not set
            int resourceId = attributes.getResourceId(index, 0);
            if (resourceId != 0) {
                // The resource id is used as a theme, so the wrapper applies that theme on top of
                // context.
                themedResource = new ContextThemeWrapper(context, resourceId);
            }
        }

        return themedResource;
    }

    public static boolean isLargeFontScale(Context context) {
        return context.getResources().getConfiguration().fontScale >= 1.3f;
    }

    /**
     * Every scale of 2.0 or more is also large by isLargeFontScale's 1.3 threshold; 1.5 counts as
     * large only.
     */
    public static boolean isHugeFontScale(Context context) {
        return context.getResources().getConfiguration().fontScale >= 2.0f;
    }
}
