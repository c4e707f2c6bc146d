/*
 * Stores a progress value and two layout flags, and sends the progress to target views through the
 * applyProgress hook. It implements the MotionLayout transition listener, but every callback and
 * onPreDraw are empty, so progress changes only through direct setProgress calls.
 */
package unnamed;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintHelper;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Helper view that applies a progress value to the views it references, or to all
 * sibling views that are not helpers themselves when it references none.
 *
 *  {@code app:onShow } and {@code app:onHide } are read from the layout attributes.
 */
public class MotionHelper extends ConstraintHelper implements MotionLayout.TransitionListener {
    /**
     * The last value given to setProgress; init does not set it, so it starts at 0.
     */
    public float progress;

    /**
     * Refilled from getViews on each setProgress call when the helper references views; otherwise
     * it stays unset.
     */
    public View[] motionViews;
    public boolean onShow;
    public boolean onHide;
    public boolean isMotionEnabled() {
        return false;
    }

    public boolean isOnHide() {
        return onHide;
    }

    public boolean isOnShow() {
        return onShow;
    }
    public float getProgress() {
        return progress;
    }
    /**
     * Reads onShow and onHide from the MotionHelper styleable. An attribute that is absent keeps
     * the field's current value, false by default, and the TypedArray is recycled afterwards.
     */
    @Override
    public void init(AttributeSet attrs) {
        super.init(attrs);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MotionHelper);
            final int n = a.getIndexCount();
            for (int i = 0; i < n; i++) {
                int attr = a.getIndex(i);
                if (attr == R.styleable.MotionHelper_onShow) {
                    onShow = a.getBoolean(attr, onShow);
                } else if (attr == R.styleable.MotionHelper_onHide) {
                    onHide = a.getBoolean(attr, onHide);
                }
            }
            a.recycle();
        }
    }

    @Override
    public void onTransitionStarted(MotionLayout motionLayout, int startId, int endId) {

    }

    @Override
    public void onTransitionChange(MotionLayout motionLayout, int startId,
                             int endId, float progress) {

    }

    @Override
    public void onTransitionCompleted(MotionLayout motionLayout, int currentId) {

    }

    @Override
    public void onTransitionTrigger(MotionLayout motionLayout, int triggerId, boolean positive, float progress) {

    }

    public void onPreDraw(Canvas canvas) {
    }

    /**
     * With referenced views (mCount > 0), the parent is cast to ConstraintLayout for getViews.
     * Otherwise any ViewGroup parent works, and each child except MotionHelpers, this one
     * included, gets the progress. Example: a parent holding two TextViews and this helper gives
     * two applyProgress calls.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        if (mCount > 0) {
            motionViews = getViews((ConstraintLayout) getParent());
            for (int i = 0; i < mCount; i++) {
                applyProgress(motionViews[i], progress);
            }
        } else {
            ViewGroup parent =  (ViewGroup) getParent();
            int n = parent.getChildCount();
            for (int j = 0; j < n; j++) {
                View child = parent.getChildAt(j);
                if (child instanceof  MotionHelper) {
                    continue;
                }
                applyProgress(child,progress);

            }
        }
    }
    /**
     * Does nothing here, so setProgress has no visible effect unless a subclass overrides this.
     */
    public void applyProgress(View child,float progress) {

    }

    /**
     * Passes a null Context to ConstraintHelper.
     */
    protected MotionHelper() {
        super(null);
    }
}
