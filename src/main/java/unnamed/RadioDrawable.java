/*
 * Draws a rounded-rectangle indicator that follows the checked state of the given RadioButton. The
 * button is queried on every draw call, so the look changes on the next redraw without extra
 * wiring. The chosen color is used only while the button is checked.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.RadioButton;

public class RadioDrawable extends Drawable {
    public Context context;
    public final Paint paint = new Paint();
    public RadioButton radioButton;
    public int color;

    public RadioDrawable(Context context, RadioButton radioButton, int color) {
        this.context = context;
        this.radioButton = radioButton;
        // A color of -1 selects the PALE_GREY resource as the checked fill.
        if (color == -1) {
            this.color = context.getResources().getColor(ColorResourceIds.PALE_GREY);
        } else {
            this.color = color;
        }
    }

    /**
     * Affects only the checked fill, because the unchecked outline always uses PALE_GREY.
     */
    public void setColor(int color) {
        this.color = color;
    }

    @Override
    @SuppressLint("CanvasSize")
    public void draw(Canvas canvas) {
        RectF rectF = new RectF();
        // Insets by 2 px on each side; for example, a 40x40 canvas gives a rect from (2,2) to
        // (38,38).
        rectF.set(2.0f, 2.0f, canvas.getWidth() - 2, canvas.getHeight() - 2);
        int paintColor;
        // Checked draws a solid fill in the chosen color, and unchecked draws an outline in
        // PALE_GREY. The shared paint gets its style reset on each call, so no earlier state leaks
        // between draws.
        if (this.radioButton.isChecked()) {
            this.paint.setStyle(Paint.Style.FILL);
            paintColor = this.color;
        } else {
            this.paint.setStyle(Paint.Style.STROKE);
            paintColor = this.context.getResources().getColor(ColorResourceIds.PALE_GREY);
        }
        this.paint.setColor(paintColor);
        canvas.drawRoundRect(rectF, 10.0f, 10.0f, this.paint);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
