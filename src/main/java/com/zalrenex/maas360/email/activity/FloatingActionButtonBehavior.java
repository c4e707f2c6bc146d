/*
 * Lets a CoordinatorLayout move the button up by following the Snackbar layout's position while a
 * Snackbar is shown.
 */
package com.zalrenex.maas360.email.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.zalrenex.maas360.emailcommon.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

/**
 * Behavior for {@code FloatingActionButton} that moves the button up
 * along with a shown SnackBar.
 */
public class FloatingActionButtonBehavior extends CoordinatorLayout.Behavior<FloatingActionButton> {
    public FloatingActionButtonBehavior(Context context, AttributeSet attrs) {
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        // Example: a 48-pixel Snackbar fully shown at translation 0 gives -48, lifting the button
        // by its height, and at 20 while sliding in it gives -28. The result is never positive, so
        // the button never drops below its resting place.
        float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
        child.setTranslationY(translationY);
        return true;
    }
}
