/*
 * Covers its inflated children with a full-size white mask and fades it in or out. The mask is
 * created in onFinishInflate and added last so it draws on top. Calling animateMask or
 * setMaskVisibility before inflation finishes would hit a null maskView.
 */
package com.zalrenex.maas360.android.control.contacts.ui.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class TransitionAnimationView extends FrameLayout {

    public View maskView ;

    public ObjectAnimator maskAnimator ;


    public TransitionAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TransitionAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public void animateMask(boolean show) {
        // Ending a running fade applies its final alpha before a new animator replaces it.
        if(maskAnimator != null && maskAnimator.isRunning()) {
            maskAnimator.end();
        }
        // The mask is made visible before fading in either direction; after a fade-out it stays
        // VISIBLE at alpha 0.
        maskView.setVisibility(VISIBLE);
        if(show)
            maskAnimator = ObjectAnimator.ofFloat(maskView, ALPHA, 0, 1);
        else
            maskAnimator = ObjectAnimator.ofFloat(maskView, ALPHA, 1, 0);

        maskAnimator.start();
    }


    @Override
    public void onFinishInflate() {
        super.onFinishInflate() ;
        // Added after inflation so the mask is the last child and draws over the inflated content.
        maskView = new View(getContext()) ;
        maskView.setVisibility(INVISIBLE);
        maskView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
        maskView.setBackgroundColor(Color.WHITE);
        addView(maskView);
    }


    public void setMaskVisibility(boolean visible){
        if(visible) {
            // Alpha is reset because an earlier fade-out may have left it at 0.
            maskView.setAlpha(1);
            maskView.setVisibility(VISIBLE);
        } else {
            maskView.setVisibility(View.INVISIBLE);
        }
    }

}
