/*
 * Arranges the children of a ConstraintLayout on rings around the circle_center view. Children are
 * grouped by an Integer tag under ViewIds.material_clock_level, with level 1 as the default, and
 * each group is spread at equal angles on a ring whose radius depends on its level. Adding or
 * removing a child posts one deferred arrangement through the view's Handler, while finishing
 * inflation or calling setCircleRadius rearranges at once. The constructor builds a rounded white
 * background whose drawable setBackgroundColor later recolors.
 */
package unnamed;

import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.RelativeCornerSize;

import androidx.core.view.ViewCompat;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lays out its children on circles around a center view.
 */
public class RadialViewGroup extends ConstraintLayout {
    /**
     * Kept as a single instance, so requestArrange can remove a pending post of it before posting
     * again.
     */
    public final Runnable arrangeRunnable;
    public int circleRadius;
    public MaterialShapeDrawable backgroundDrawable;

    public RadialViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadialViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.material_radial_view_group, this);

        // createBackground is what assigns backgroundDrawable, which setBackgroundColor
        // dereferences.
        ViewCompat.setBackground(this, createBackground());
        TypedArray a =
                context.obtainStyledAttributes(
                        attrs,
                        R.styleable.RadialViewGroup,
                        defStyleAttr,
                        0);
        // A missing attribute gives 0, which puts every arranged child on the center point until a
        // radius is set.
        circleRadius = a.getDimensionPixelSize(R.styleable.RadialViewGroup_materialCircleRadius, 0);

        arrangeRunnable = this::arrangeChildren;

        a.recycle();
    }

    public static boolean isSkipped(View view) {
        // Calls equals on the constant, so a null tag returns false instead of throwing.
        return "skip".equals(view.getTag());
    }

    public int getCircleRadius() {
        return circleRadius;
    }

    public void setCircleRadius(int circleRadius) {
        this.circleRadius = circleRadius;
        arrangeChildren();
    }

    /**
     * Places the children of each level evenly on a circle around the center view.
     */
    public void arrangeChildren() {
        ConstraintSet set = new ConstraintSet();

        // Clone the existing constraint set before making changes
        set.clone(this);

        // Group the children by level
        Map<Integer, List<View>> arrangementByLevel = new HashMap<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            // Skip the center of the circle
            if (child.getId() == ViewIds.circle_center || isSkipped(child)) {
                continue;
            }

            // A tag that is present must be an Integer; any other type fails this cast with
            // ClassCastException.
            Integer level = (Integer) child.getTag(ViewIds.material_clock_level);
            if (level == null) {
                level = 1;
            }
            if (!arrangementByLevel.containsKey(level)) {
                arrangementByLevel.put(level, new ArrayList<>());
            }
            arrangementByLevel.get(level).add(child);
        }

        // Arrange each level on a circle
        for (Map.Entry<Integer, List<View>> levelArrangement : arrangementByLevel.entrySet()) {
            placeOnCircle(levelArrangement.getValue(), set, getLevelRadius(levelArrangement.getKey()));
        }

        // Apply the changes to this layout.
        set.applyTo(this);
    }

    public final void requestArrange() {
        final Handler handler = getHandler();
        if (handler != null) {
            // Removing the pending post first means several adds or removals before the next loop
            // pass trigger only one arrangement; with no handler, as before attachment, nothing is
            // scheduled.
            handler.removeCallbacks(arrangeRunnable);
            handler.post(arrangeRunnable);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);

        if (child.getId() == View.NO_ID) {
            // Circle constraints are keyed by view id, so a child without one is given a generated
            // id before it is arranged.
            child.setId(ViewCompat.generateViewId());
        }

        requestArrange();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        arrangeChildren();
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);

        requestArrange();
    }

    /**
     * Sets the fill color of the background drawable.
     */
    @Override
    public void setBackgroundColor(int color) {
        backgroundDrawable.setFillColor(ColorStateList.valueOf(color));
    }

    public final void placeOnCircle(
            List<View> levelArrangement, ConstraintSet set, int ringRadius) {
        float angle = 0;
        for (View view : levelArrangement) {
            set.constrainCircle(
                    view.getId(),
                    ViewIds.circle_center,
                    ringRadius,
                    angle);
            // The step is 360 divided by the group size, so four views land at 0, 90, 180 and 270
            // degrees.
            angle += 360.0f / levelArrangement.size();
        }
    }

    public final Drawable createBackground() {
        backgroundDrawable = new MaterialShapeDrawable();
        // Sizes every corner at half of the drawable's bounds, so the background is fully rounded.
        backgroundDrawable.setShapeAppearanceModel(backgroundDrawable.getShapeAppearanceModel().toBuilder()
                .setAllCornerSizes(new RelativeCornerSize(.5f)).build());
        // Fill the background with white.
        backgroundDrawable.setFillColor(ColorStateList.valueOf((Color.WHITE)));
        return backgroundDrawable;
    }

    public int getLevelRadius(int level) {
        // Level 2 gets 66 percent of the radius, rounded: with circleRadius 300 that is
        // round(198.0) = 198, while every other level uses the full radius.
        return level == 2 ? Math.round(circleRadius * 0.66f) : circleRadius;
    }
}
