/*
 * Adds a checked flag to an ImageView and exposes it as the platform state_checked drawable state,
 * so state-list drawables can follow it. setChecked and toggle change the flag and call
 * refreshDrawableState. The view then rebuilds its state through onCreateDrawableState.
 */
package com.zalrenex.maas360.android.control.contacts.ui.quickcontact;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * Wrapper class for image view that enables usage in situations where a checkable is required.
 */
public class CheckableImageView extends ImageView implements Checkable {
    
    public static final int[] checkedState = new int[] {
        android.R.attr.state_checked
    };
    
    public boolean checked;

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public boolean isChecked() {
        return checked;
    }
    
    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so that state_checked can be merged into the returned array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            View.mergeDrawableStates(drawableState, checkedState);
        }
        
        return drawableState;
    }
    
    @Override
    public void setChecked(boolean checked) {
        // Refreshes only on a real change, so setting the same value again does no redraw work.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }
    
    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
