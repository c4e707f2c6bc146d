/*
 * A view that paints one rectangle in the color given to setColor, either filled or as an outline
 * depending on drawStyle. Both setters call invalidate, so the next onDraw uses the new value. One
 * Paint object is reused for every draw.
 */
package com.zalrenex.maas360.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The color chip of an event row: the calendar's color, filled (style 0) or as an outline
 * (style 1, for events not answered yet).
 */
public class ColorChipView extends View {
    public static final int DRAW_FULL = 0;
    public static final int DRAW_BORDER = 1;

    public final Paint paint = new Paint();
    public int drawStyle = DRAW_FULL;
    public int color;

    public ColorChipView(Context context) {
        super(context);
    }

    public ColorChipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawStyle(int style) {
        drawStyle = style;
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        paint.setColor(color);
        if (drawStyle == DRAW_FULL) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        } else {
            // The outline is 2dp wide in pixels; at density 3 it is 6px.
            float border = getResources().getDisplayMetrics().density * 2;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(border);
            // A stroke is centred on the rectangle's edge, so the rectangle is inset by half the
            // stroke width (3px for a 6px stroke). Without the inset, half of the line would fall
            // outside the view and be clipped.
            canvas.drawRect(border / 2, border / 2, getWidth() - border / 2, getHeight() - border / 2, paint);
        }
    }
}
