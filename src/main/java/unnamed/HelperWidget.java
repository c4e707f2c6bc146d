/*
 * Base for constraint-layout helper widgets that hold a list of child widgets. It stores padding
 * and maps start/end padding onto resolved left/right values for the layout direction. It measures
 * children through the measurer of the parent ConstraintWidgetContainer, reusing one Measure
 * object for every call. On a constraint update it flags its children as being in a virtual
 * layout.
 */
package unnamed;

import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer;
import androidx.constraintlayout.core.widgets.Guideline;
import androidx.constraintlayout.core.widgets.analyzer.BasicMeasure;

import java.util.HashSet;

public class HelperWidget extends ChildListNode {
    public int paddingTop;
    public int paddingBottom;
    public int paddingLeft;
    public int paddingRight;
    public int paddingStart;
    public int paddingEnd;
    /**
     * Set directly by the left, right and start setters, and recomputed by applyRtl when start or
     * end padding is positive.
     */
    public int resolvedPaddingLeft;
    public int resolvedPaddingRight;
    /**
     * Only stored and returned here, through setCallbackFromSolverNeeded and
     * isCallbackFromSolverNeeded.
     */
    public boolean needsCallbackFromSolver;
    public int layoutWidth;
    public int layoutHeight;
    /**
     * A single Measure is reused for every child measurement, so its fields are overwritten on
     * each call and results must be read before the next measurement.
     */
    public BasicMeasure.Measure childMeasure;
    /**
     * measureChild fills this from the parent container on first use and keeps it; measureChildren
     * looks the measurer up fresh each time and does not store it.
     */
    public BasicMeasure.Measurer childMeasurer;

    public HelperWidget() {
        this.paddingTop = 0;
        this.paddingBottom = 0;
        this.paddingLeft = 0;
        this.paddingRight = 0;
        this.paddingStart = 0;
        this.paddingEnd = 0;
        this.resolvedPaddingLeft = 0;
        this.resolvedPaddingRight = 0;
        this.needsCallbackFromSolver = false;
        this.layoutWidth = 0;
        this.layoutHeight = 0;
        this.childMeasure = new BasicMeasure.Measure();
        this.childMeasurer = null;
    }

    public int getResolvedPaddingLeft() {
        return this.resolvedPaddingLeft;
    }

    public int getResolvedPaddingRight() {
        return this.resolvedPaddingRight;
    }

    public int getPaddingTop() {
        return this.paddingTop;
    }

    /**
     * Has an empty body in this class; subclasses can override it.
     */
    public void measureLayout(int widthMode, int widthSize, int heightMode, int heightSize) {
    }

    /**
     * Measures one widget with the given behaviours and dimensions, then copies the measured
     * width, height and baseline back onto the widget. It requires either a cached measurer or a
     * parent that is a ConstraintWidgetContainer.
     */
    public void measureChild(ConstraintWidget widget, ConstraintWidget.DimensionBehaviour horizontalBehaviour, int horizontalDimension, ConstraintWidget.DimensionBehaviour verticalBehaviour, int verticalDimension) {
        // The parent is cast to ConstraintWidgetContainer, so a parent of any other type throws
        // ClassCastException.
        if(this.childMeasurer == null && this.getParent() != null) {
            this.childMeasurer = ((ConstraintWidgetContainer)this.getParent()).getMeasurer();
        }

        this.childMeasure.horizontalBehavior = horizontalBehaviour;
        this.childMeasure.verticalBehavior = verticalBehaviour;
        this.childMeasure.horizontalDimension = horizontalDimension;
        this.childMeasure.verticalDimension = verticalDimension;
        this.childMeasurer.measure(widget, this.childMeasure);
        widget.setWidth(this.childMeasure.measuredWidth);
        widget.setHeight(this.childMeasure.measuredHeight);
        widget.setBaselineDistance(this.childMeasure.measuredBaseline);
        widget.setHasBaseline(this.childMeasure.measuredHasBaseline);
    }

    /**
     * Measures each non-null child that is not a Guideline, using its current width and height as
     * the requested dimensions, and writes the results back. Returns false without measuring when
     * there is no parent or the parent has no measurer, and true otherwise.
     */
    public boolean measureChildren() {
        ConstraintWidget parentWidget = this.mParent;
        BasicMeasure.Measurer measurer;
        if(parentWidget != null) {
            measurer = ((ConstraintWidgetContainer)parentWidget).getMeasurer();
        }
        else {
            measurer = null;
        }

        if(measurer == null) {
            return false;
        }

        int i;
        for(i = 0; i < this.childCount; ++i) {
            ConstraintWidget widget = this.children[i];
            if(widget != null && !(widget instanceof Guideline)) {
                ConstraintWidget.DimensionBehaviour horizontal = widget.getDimensionBehaviour(0);
                ConstraintWidget.DimensionBehaviour vertical = widget.getDimensionBehaviour(1);
                ConstraintWidget.DimensionBehaviour matchConstraint = ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT;
                // skip children whose size is match-constraint on both axes
                if(horizontal != matchConstraint || widget.mMatchConstraintDefaultWidth == 1 || vertical != matchConstraint || widget.mMatchConstraintDefaultHeight == 1) {
                    // Any remaining match-constraint axis is measured as wrap-content. For
                    // example, horizontal MATCH_CONSTRAINT with vertical FIXED is measured as
                    // WRAP_CONTENT and FIXED.
                    if(horizontal == matchConstraint) {
                        horizontal = ConstraintWidget.DimensionBehaviour.WRAP_CONTENT;
                    }

                    if(vertical == matchConstraint) {
                        vertical = ConstraintWidget.DimensionBehaviour.WRAP_CONTENT;
                    }

                    this.childMeasure.horizontalBehavior = horizontal;
                    this.childMeasure.verticalBehavior = vertical;
                    this.childMeasure.horizontalDimension = widget.getWidth();
                    this.childMeasure.verticalDimension = widget.getHeight();
                    measurer.measure(widget, this.childMeasure);
                    widget.setWidth(this.childMeasure.measuredWidth);
                    widget.setHeight(this.childMeasure.measuredHeight);
                    widget.setBaselineDistance(this.childMeasure.measuredBaseline);
                    widget.setHasBaseline(this.childMeasure.measuredHasBaseline);
                }
            }
        }

        return true;
    }

    public boolean isCallbackFromSolverNeeded() {
        return this.needsCallbackFromSolver;
    }

    public void setCallbackFromSolverNeeded(boolean needed) {
        this.needsCallbackFromSolver = needed;
    }

    public void setLayoutSize(int width, int height) {
        this.layoutWidth = width;
        this.layoutHeight = height;
    }

    /**
     * Sets all six padding fields but not the resolved left/right values, which keep what earlier
     * setters or applyRtl stored.
     */
    public void setPadding(int value) {
        this.paddingLeft = value;
        this.paddingTop = value;
        this.paddingRight = value;
        this.paddingBottom = value;
        this.paddingStart = value;
        this.paddingEnd = value;
    }

    public void setPaddingBottom(int value) {
        this.paddingBottom = value;
    }

    public void setPaddingEnd(int value) {
        this.paddingEnd = value;
    }

    /**
     * Also writes the resolved left value, which a later applyRtl replaces only when start or end
     * padding is positive.
     */
    public void setPaddingLeft(int value) {
        this.paddingLeft = value;
        this.resolvedPaddingLeft = value;
    }

    public void setPaddingRight(int value) {
        this.paddingRight = value;
        this.resolvedPaddingRight = value;
    }

    /**
     * Copies start into both resolved sides until applyRtl runs; for example, start 8 gives
     * resolved left 8 and resolved right 8.
     */
    public void setPaddingStart(int value) {
        this.paddingStart = value;
        this.resolvedPaddingLeft = value;
        this.resolvedPaddingRight = value;
    }

    public void setPaddingTop(int value) {
        this.paddingTop = value;
    }

    @Override
    public void updateConstraints(ConstraintWidgetContainer container) {
        this.captureWidgets();
    }

    /**
     * With start 4 and end 10, RTL gives left 10 and right 4, and LTR gives left 4 and right 10.
     * When both start and end are zero or less, the values set by the left/right setters are kept.
     */
    public void applyRtl(boolean isRtl) {
        if(this.paddingStart <= 0 && this.paddingEnd <= 0) {
            return;
        }

        if(isRtl) {
            this.resolvedPaddingLeft = this.paddingEnd;
            this.resolvedPaddingRight = this.paddingStart;
        }
        else {
            this.resolvedPaddingLeft = this.paddingStart;
            this.resolvedPaddingRight = this.paddingEnd;
        }
    }

    public void captureWidgets() {
        int i;
        for(i = 0; i < this.childCount; ++i) {
            ConstraintWidget widget = this.children[i];
            if(widget != null) {
                widget.setInVirtualLayout(true);
            }
        }
    }

    /**
     * Returns true at the first child found in the set; only the first childCount entries are
     * checked, so with childCount zero the result is false.
     */
    public boolean containsAnyWidget(HashSet<ConstraintWidget> widgets) {
        int i;
        for(i = 0; i < this.childCount; ++i) {
            if(widgets.contains(this.children[i])) {
                return true;
            }
        }

        return false;
    }

    public int getLayoutHeight() {
        return this.layoutHeight;
    }

    public int getLayoutWidth() {
        return this.layoutWidth;
    }

    public int getPaddingBottom() {
        return this.paddingBottom;
    }
}
