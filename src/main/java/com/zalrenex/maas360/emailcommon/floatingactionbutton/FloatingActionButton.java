package com.zalrenex.maas360.emailcommon.floatingactionbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Round action button floating over the content: an image button on a filled circle in the
 * theme's accent color.
 */
public class FloatingActionButton extends ImageButton {
    public int icon;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public final void init(Context context) {
        // The circle takes the accent color of the theme, so the buttons follow the app theme.
        TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.colorAccent});
        int color = a.getColor(0, 0xFF2196F3);
        a.recycle();
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(color);
        setBackground(circle);
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        setMinimumWidth(size);
        setMinimumHeight(size);
        setScaleType(ScaleType.CENTER);
        updateIcon();
    }

    public void setIcon(int iconId) {
        if (icon != iconId) {
            icon = iconId;
            updateIcon();
        }
    }

    /**
     * The drawable shown on the circle; subclasses with a fixed icon return theirs.
     */
    public Drawable getIconDrawable() {
        return icon != 0 ? getResources().getDrawable(icon, getContext().getTheme()) : null;
    }

    public final void updateIcon() {
        setImageDrawable(getIconDrawable());
    }
}
