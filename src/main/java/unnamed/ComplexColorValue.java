package unnamed;

import android.content.res.Resources;

import androidx.core.content.res.ComplexColorCompat;

/**
 * A color read from an attribute: a plain color, or a color state list or gradient inflated from a
 * color resource (kept as the library's ComplexColorCompat, with its default color beside it).
 */
public final class ComplexColorValue {
    public final ComplexColorCompat inflated;
    public final int color;

    private ComplexColorValue(ComplexColorCompat inflated, int color) {
        this.inflated = inflated;
        this.color = color;
    }

    public static ComplexColorValue fromColor(int color) {
        return new ComplexColorValue(null, color);
    }

    /**
     * Returns null when the resource does not inflate as a color state list or a gradient.
     */
    public static ComplexColorValue inflate(Resources res, int resId, Resources.Theme theme) {
        ComplexColorCompat inflated = ComplexColorCompat.inflate(res, resId, theme);
        return inflated == null ? null : new ComplexColorValue(inflated, inflated.getColor());
    }
}
