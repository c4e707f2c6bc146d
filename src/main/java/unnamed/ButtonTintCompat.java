/*
 * Static helpers for a CompoundButton's button drawable and its tint list and tint mode. Each
 * top-level method forwards to one of two nested holder classes. Those classes call the matching
 * CompoundButton method directly and return or apply its value unchanged, with no version checks
 * or extra logic. No state is kept, so the calls may be made in any order.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.CompoundButton;

/**
 * Has only static methods, so callers never need an instance.
 */
public final class ButtonTintCompat {
    public static Drawable getButtonDrawable(CompoundButton compoundButton) {
        return ButtonDrawableCompat.getButtonDrawable(compoundButton);
    }

    public static ColorStateList getButtonTintList(CompoundButton compoundButton) {
        return ButtonTintApi.getButtonTintList(compoundButton);
    }

    public static PorterDuff.Mode getButtonTintMode(CompoundButton compoundButton) {
        return ButtonTintApi.getButtonTintMode(compoundButton);
    }

    public static void setButtonTintList(CompoundButton compoundButton, ColorStateList colorStateList) {
        ButtonTintApi.setButtonTintList(compoundButton, colorStateList);
    }

    public static void setButtonTintMode(CompoundButton compoundButton, PorterDuff.Mode mode) {
        ButtonTintApi.setButtonTintMode(compoundButton, mode);
    }

    public static class ButtonDrawableCompat {
        public static Drawable getButtonDrawable(CompoundButton compoundButton) {
            return compoundButton.getButtonDrawable();
        }
    }

    /**
     * Holds the four tint methods; the setters pass their argument, null included, straight to the
     * button.
     */
    public static class ButtonTintApi {
        public static ColorStateList getButtonTintList(CompoundButton compoundButton) {
            return compoundButton.getButtonTintList();
        }

        public static PorterDuff.Mode getButtonTintMode(CompoundButton compoundButton) {
            return compoundButton.getButtonTintMode();
        }

        public static void setButtonTintList(CompoundButton compoundButton, ColorStateList colorStateList) {
            compoundButton.setButtonTintList(colorStateList);
        }

        public static void setButtonTintMode(CompoundButton compoundButton, PorterDuff.Mode mode) {
            compoundButton.setButtonTintMode(mode);
        }
    }
}
