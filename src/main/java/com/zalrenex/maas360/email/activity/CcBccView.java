/*
 * Compound layout that inflates a cc section and a bcc section and shows or hides each
 * independently, optionally fading them in. setVisibilities records whether cc was on screen
 * before the change, applies VISIBLE or GONE, then either runs animateAlpha or sets full opacity
 * and requests a layout. isCcShown and isBccShown report each section's own visibility flag.
 */
package com.zalrenex.maas360.email.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalrenex.maas360.android.pim.R;

import unnamed.ResourceIds3;

public class CcBccView extends RelativeLayout {
    public final View ccContent;
    public final View bccContent;


    public CcBccView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CcBccView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.cc_bcc_view, this);
        this.ccContent = findViewById(ResourceIds3.cc_content);
        this.bccContent = findViewById(ResourceIds3.bcc_content);
    }

    public void setVisibilities(boolean animate, boolean showCc, boolean showBcc) {
        // Captured before visibility changes; isShown also requires visible ancestors, and the
        // result tells animateAlpha whether cc needs fading in.
        boolean ccWasVisible = ccContent.isShown();
        this.ccContent.setVisibility(showCc ? View.VISIBLE : View.GONE);
        this.bccContent.setVisibility(showBcc ? View.VISIBLE : View.GONE);

        if (animate) {
            animateAlpha(ccWasVisible);
        } else {
            // Without animation, shown sections are set to full opacity, so a section left
            // transparent by an earlier fade still appears fully.
            if (showCc)
                ccContent.setAlpha(1f);
            if (showBcc)
                bccContent.setAlpha(1f);
            requestLayout();
        }
    }

    @SuppressLint("Recycle")
    public final void animateAlpha(boolean ccWasVisible) {
        ObjectAnimator bccAnimator = ObjectAnimator.ofFloat(bccContent, "alpha", 0, 1);
        bccAnimator.setDuration(150);

        Animator animation;
        // If cc was already on screen, only bcc fades in; otherwise cc and bcc fade in together,
        // each over 150 ms.
        if (ccWasVisible) {
            animation = bccAnimator;
        } else {
            ObjectAnimator ccAnimator = ObjectAnimator.ofFloat(ccContent, "alpha", 0, 1);
            ccAnimator.setDuration(150);

            animation = new AnimatorSet();
            ((AnimatorSet)animation).playTogether(ccAnimator, bccAnimator);
        }
        animation.start();
    }

    public boolean isCcShown() {
        // Only VISIBLE counts, and unlike isShown it ignores whether ancestors are visible.
        return ccContent.getVisibility() == View.VISIBLE;
    }

    public boolean isBccShown() {
        return bccContent.getVisibility() == View.VISIBLE;
    }
}
