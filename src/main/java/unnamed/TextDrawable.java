/*
 * Draws an icon bitmap centred on the canvas with a number over it. setText stores the count as
 * text and requests a redraw. The icon is decoded again on every draw and shares one paint with
 * the text.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public class TextDrawable extends Drawable {
    public final Paint paint;
    public String text = "1";
    public Context context;
    /**
     * Shared by all instances; each constructor sets it from the dimension resource before
     * applying it to its own paint.
     */
    public static float textSize = 12f;
    public final Rect textBounds = new Rect();

    public TextDrawable(Context context) {
        this.context = context;
        textSize = context.getResources().getDimension(R.dimen.today_icon_text_size);
        this.paint = new Paint();
        this.paint.setAlpha(255);
        this.paint.setColor(Color.WHITE);
        this.paint.setTypeface(Typeface.DEFAULT_BOLD);
        this.paint.setTextSize(textSize);
        this.paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(int count) {
        text = Integer.toString(count);
        invalidateSelf();
    }

    @SuppressLint("CanvasSize")
    @Override
    public void draw(Canvas canvas) {
        Bitmap todayResultOverlayIcon = BitmapFactory.decodeResource(context.getResources(),
                DrawableRes.ic_menu_today_holo_light);
        // The offset is (canvas size - icon size) / 2, e.g. a 32-pixel icon on a 48-pixel canvas
        // is drawn at 8.
        canvas.drawBitmap(todayResultOverlayIcon, (canvas.getWidth() - todayResultOverlayIcon.getWidth()) / 2,
                (canvas.getHeight() - todayResultOverlayIcon.getHeight()) / 2, this.paint);
        this.paint.getTextBounds(this.text, 0, this.text.length(), this.textBounds);
        int textHeight = textBounds.bottom - textBounds.top;
        final Rect bounds = getBounds();
        // The baseline is (bottom + height + 1) / 2 + 2, so bounds bottom 48 and text height 10
        // give 29.5 + 2 = 31.5. x is half the right edge because the paint centres text on x.
        canvas.drawText(this.text, bounds.right / 2, ((float) bounds.bottom + textHeight + 1) / 2 + 2, this.paint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the paint's alpha changes, and that same paint draws both the bitmap and the text.
        this.paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
