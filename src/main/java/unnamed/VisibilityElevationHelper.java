/*
 * A ConstraintHelper that can pass its own visibility and elevation on to the views it references.
 * init sets each flag only when the matching attribute appears in the XML. onAttachedToWindow then
 * copies the visibility to each referenced view found in the parent ConstraintLayout and adds the
 * elevation to it. Changing this helper's visibility or elevation later asks the base class to
 * reapply its layout features.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import androidx.constraintlayout.widget.ConstraintHelper;
import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class VisibilityElevationHelper extends ConstraintHelper
{
    /**
     * Both flags are set only in init, when android:elevation or android:visibility is present in
     * the attribute set, and stay false otherwise.
     */
    public boolean applyElevation;
    public boolean applyVisibility;
    
    public VisibilityElevationHelper(final Context context, final AttributeSet set) {
        super(context, set);
    }
    
    /**
     * Reapplies layout features against the given layout before each layout pass.
     */
    @Override
    public void updatePreLayout(final ConstraintLayout constraintLayout) {
        this.applyLayoutFeatures(constraintLayout);
    }
    
    /**
     * Empty hook that subclasses may override to configure a virtual layout widget.
     */
    public void applyToHelper(final androidx.constraintlayout.core.widgets.VirtualLayout virtualWidget, final int n, final int n2) {
    }
    
    @Override
    public void init(final AttributeSet set) {
        super.init(set);
        if (set != null) {
            int n = 0;
            // The loop walks only attributes actually set in the XML, so defaults never switch a
            // flag on; the TypedArray is recycled once the scan ends.
            final TypedArray obtainStyledAttributes = this.getContext().obtainStyledAttributes(set, R.styleable.ConstraintLayout_Layout);
            for (int indexCount = obtainStyledAttributes.getIndexCount(), i = n; i < indexCount; ++i) {
                n = obtainStyledAttributes.getIndex(i);
                if (n == R.styleable.ConstraintLayout_Layout_android_visibility) {
                    this.applyVisibility = true;
                }
                else {
                    if (n != R.styleable.ConstraintLayout_Layout_android_elevation) {
                        continue;
                    }
                    this.applyElevation = true;
                }
            }
            obtainStyledAttributes.recycle();
        }
    }
    
    // Passes this helper's visibility and elevation on to the referenced views.
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.applyVisibility || this.applyElevation) {
            final ViewParent parent = this.getParent();
            // Outside a ConstraintLayout nothing is applied, since ids are resolved through that
            // parent.
            if (parent instanceof ConstraintLayout) {
                final ConstraintLayout constraintLayout = (ConstraintLayout)parent;
                final int visibility = this.getVisibility();
                final float elevation = this.getElevation();
                for (int i = 0; i < this.mCount; ++i) {
                    final View view = constraintLayout.getViewById(this.mIds[i]);
                    // Ids with no matching view in the parent are skipped.
                    if (view != null) {
                        if (this.applyVisibility) {
                            view.setVisibility(visibility);
                        }
                        // Elevation is added to each view's current translationZ rather than
                        // replacing it: a helper elevation of 4 on a view at 2 gives 6. A zero or
                        // negative elevation changes nothing.
                        if (this.applyElevation && elevation > 0.0f) {
                            view.setTranslationZ(view.getTranslationZ() + elevation);
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public void setElevation(final float elevation) {
        super.setElevation(elevation);
        this.applyLayoutFeatures();
    }
    
    @Override
    public void setVisibility(final int visibility) {
        super.setVisibility(visibility);
        this.applyLayoutFeatures();
    }
}
