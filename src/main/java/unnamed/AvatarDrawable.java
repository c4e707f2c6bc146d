/*
 * Draws a filled circle in a fixed blue with a white stroked check mark, both sized from the
 * smaller side of the bounds and centred in them; alpha and colour filter apply to both paints
 * alike.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The photo of a selected row in the pickers: a round tile in the accent colour with a check mark.
 */
public class AvatarDrawable extends Drawable {
    public final Paint tilePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint checkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path check = new Path();

    public AvatarDrawable(Context context) {
        tilePaint.setColor(0xFF1E88E5);
        checkPaint.setColor(0xFFFFFFFF);
        checkPaint.setStyle(Paint.Style.STROKE);
        checkPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Using the smaller side keeps the circle inside non-square bounds. For size 48 the radius
        // is 24 and the stroke 4, and the check runs from (cx−12, cy) to (cx−3, cy+8) to (cx+12,
        // cy−8).
        float size = Math.min(bounds.width(), bounds.height());
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        canvas.drawCircle(cx, cy, size / 2, tilePaint);
        checkPaint.setStrokeWidth(size / 12);
        // The one path object is reused, so it is reset before each draw or its segments would
        // pile up.
        check.reset();
        check.moveTo(cx - size / 4, cy);
        check.lineTo(cx - size / 16, cy + size / 6);
        check.lineTo(cx + size / 4, cy - size / 6);
        canvas.drawPath(check, checkPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        tilePaint.setAlpha(alpha);
        checkPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        tilePaint.setColorFilter(colorFilter);
        checkPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
