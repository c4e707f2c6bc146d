/*
 * Paints a saturation/value square for one hue by multiplying a vertical white-to-black gradient
 * with a horizontal white-to-hue gradient, and repaints it whenever setHue changes the hue.
 */
package com.zalrenex.maas360.android.richtexteditor.colorpicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class AmbilWarnaSquare extends View {

    /**
     * Only index 0 (the hue) is ever changed, so the horizontal gradient always ends at the fully
     * saturated, full-value colour.
     */
    public final float[] hsv = {1f, 1f, 1f};

    public Paint satValPaint;
    public Shader shader;

    public AmbilWarnaSquare(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    

    @SuppressLint("DrawAllocation")
	@Override public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (satValPaint == null) {
            satValPaint = new Paint();
            // The vertical gradient is built once, from the height at the first draw, so a later
            // size change keeps the old height.
            shader = new LinearGradient(0f, 0f, 0f, getMeasuredHeight(), 0xffffffff, 0xff000000, Shader.TileMode.CLAMP);
        }

        int rgb = Color.HSVToColor(hsv);
        Shader shader = new LinearGradient(0f, 0f, getMeasuredWidth(), 0f, 0xffffffff, rgb, Shader.TileMode.CLAMP);
        // MULTIPLY gives the pure hue at top-right, white at top-left and black along the bottom.
        ComposeShader satValShader = new ComposeShader(this.shader, shader, PorterDuff.Mode.MULTIPLY);

        satValPaint.setShader(satValShader);
        canvas.drawRect(0f, 0f, getMeasuredWidth(), getMeasuredHeight(), satValPaint);
    }

  
    public void setHue(float hue) {
        hsv[0] = hue;
        invalidate();
    }

}
