/*
 * Text view that takes its line height from its text appearance style when the view's own
 * attributes set none, as long as the theme's line-height flag is on, which counts as true when
 * absent. Construction wraps the context with a Material theme overlay. applyLineHeightAttrs then
 * checks the flag, returns early if a line height is set directly, and otherwise resolves the
 * textAppearance id and passes it to applyTextAppearance, which reads that style's line height and
 * calls setLineHeight. setTextAppearance repeats this last step whenever the appearance changes
 * later.
 */
package unnamed;

import com.google.android.material.theme.overlay.MaterialThemeOverlay;

import com.google.android.material.resources.MaterialAttributes;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class LineHeightTextView extends AppCompatTextView {

    public static boolean isLineHeightEnabled(Context context) {
        return MaterialAttributes.resolveBoolean(context, R.attr.textAppearanceLineHeightEnabled, true);
    }

    public static int getTextAppearanceResId(
            Resources.Theme theme,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        TypedArray ta =
                theme.obtainStyledAttributes(
                        attrs, R.styleable.MaterialTextView, defStyleAttr, defStyleRes);
        int textAppearanceResId =
                ta.getResourceId(R.styleable.MaterialTextView_android_textAppearance, -1);
        // Recycled before returning so the typed array is given back; a result of -1 means no
        // textAppearance is set.
        ta.recycle();
        return textAppearanceResId;
    }

    // Returns the first non-negative dimension among the given attributes, or -1.
    public static int readFirstLineHeight(Context context, TypedArray ta, int... attrs) {
        int lineHeight = -1;
        // Attributes are tried in argument order and the loop stops at the first value of 0 or
        // more; callers pass the android: attribute first, so with values (-1, 20) the result is
        // 20.
        for (int i = 0; i < attrs.length && lineHeight < 0; i++) {
            lineHeight = TypedArrayHelper.getDimensionPixelSizeFromAttr(context, ta, attrs[i], -1);
        }
        return lineHeight;
    }

    public static boolean hasLineHeightAttr(Context context,
                               Resources.Theme theme,
                               AttributeSet attrs,
                               int defStyleAttr,
                               int defStyleRes) {
        TypedArray ta =
                theme.obtainStyledAttributes(
                        attrs, R.styleable.MaterialTextView, defStyleAttr, defStyleRes);
        int lineHeight =
                readFirstLineHeight(context,
                        ta,
                        R.styleable.MaterialTextView_android_lineHeight,
                        R.styleable.MaterialTextView_lineHeight);
        ta.recycle();
        return lineHeight != -1;
    }

    public final void applyTextAppearance(Resources.Theme theme, int textAppearanceResId) {
        TypedArray ta =
                theme.obtainStyledAttributes(textAppearanceResId, R.styleable.MaterialTextAppearance);
        int lineHeight =
                readFirstLineHeight(getContext(),
                        ta,
                        R.styleable.MaterialTextAppearance_android_lineHeight,
                        R.styleable.MaterialTextAppearance_lineHeight);
        ta.recycle();

        // A line height of 0 is still applied; only -1, meaning neither attribute was found, is
        // skipped.
        if (lineHeight >= 0) {
            setLineHeight(lineHeight);
        }
    }

    public final void applyLineHeightAttrs(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        Context context = getContext();
        if (!isLineHeightEnabled(context)) {
            return;
        }

        Resources.Theme theme = context.getTheme();

        // A line height set directly on the view takes precedence, so the text appearance is not
        // consulted.
        if (hasLineHeightAttr(context, theme, attrs, defStyleAttr, defStyleRes)) {
            return;
        }

        int textAppearanceResId =
                getTextAppearanceResId(theme, attrs, defStyleAttr, defStyleRes);

        if (textAppearanceResId != -1) {
            applyTextAppearance(theme, textAppearanceResId);
        }
    }

    @Override
    public void setTextAppearance(Context context, int resId) {
        // The base appearance is applied first, and its line height is then applied on top of it.
        super.setTextAppearance(context, resId);
        if (isLineHeightEnabled(context)) {
            applyTextAppearance(context.getTheme(), resId);
        }
    }

    public LineHeightTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public LineHeightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The overlay-wrapped context has to go to super, because getContext() then returns it and
        // applyLineHeightAttrs reads the flag and theme from it.
        super(MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, 0), attrs, defStyleAttr);
        applyLineHeightAttrs(attrs, defStyleAttr, 0);
    }
}
