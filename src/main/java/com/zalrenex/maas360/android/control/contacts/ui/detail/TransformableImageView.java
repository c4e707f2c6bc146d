/*
 * Draws its drawable scaled uniformly so that it covers the padded content area, cropping the
 * overflowing dimension equally on both sides.
 */
package com.zalrenex.maas360.android.control.contacts.ui.detail;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that scales its drawable to fill the view and centers it.
 */
public class TransformableImageView extends ImageView {
    /**
     * Reused and reset on every draw to avoid allocating in onDraw.
     */
    public Matrix matrix = new Matrix();

	public TransformableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onDraw(Canvas canvas) {
	    if (getDrawable() == null) {
	        return;
	    }
	    // Restoring to this count undoes both the padding translate and the matrix.
	    final int saveCount = canvas.getSaveCount();
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        matrix.reset();
        final int dwidth = getDrawable().getIntrinsicWidth();
        final int dheight = getDrawable().getIntrinsicHeight();

        final int vwidth = getWidth() - getPaddingLeft() - getPaddingRight();
        final int vheight = getHeight() - getPaddingTop() - getPaddingBottom();
        final float scale;
        float dx = 0, dy = 0;

        // Compares aspect ratios by cross-multiplying. For example, a 200x100 drawable in a
        // 100x100 area gives 20000 > 10000, so scale = 1 and dx = -50, cropping 50px from each
        // side.
        if (dwidth * vheight > vwidth * dheight) {
            scale = (float) vheight / (float) dheight;
            dx = (vwidth - dwidth * scale) * 0.5f;
        } else {
            scale = (float) vwidth / (float) dwidth;
            dy = (vheight - dheight * scale) * 0.5f;
        }

        matrix.setScale(scale, scale);
        // Adds 0.5 and truncates so that the offset lands on whole pixels.
        matrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));

        canvas.concat(matrix);
        getDrawable().draw(canvas);
        canvas.restoreToCount(saveCount);
	}
}
