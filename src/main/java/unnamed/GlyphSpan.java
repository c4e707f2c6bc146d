/*
 * Base span that draws a rasterized emoji in place of text, sized to the paint's font. getSize
 * scales the glyph so its height equals the font's ascent-to-descent span, and caches the scale
 * and the scaled size for later drawing. It also copies the font's vertical metrics into the
 * layout's metrics, so the line height stays the same.
 */
package unnamed;

import androidx.core.util.Preconditions;
import androidx.emoji2.text.TypefaceEmojiRasterizer;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

public abstract class GlyphSpan extends ReplacementSpan {
    public final TypefaceEmojiRasterizer rasterizer;
    public final Paint.FontMetricsInt fontMetrics = new Paint.FontMetricsInt();
    /**
     * Both dimensions stay -1 until getSize has run once.
     */
    public short glyphWidth = -1;
    public short glyphHeight = -1;
    public float scale = 1.0f;

    public GlyphSpan(TypefaceEmojiRasterizer rasterizer) {
        Preconditions.checkNotNull(rasterizer, "rasterizer cannot be null");
        this.rasterizer = rasterizer;
    }

    public final TypefaceEmojiRasterizer getRasterizer() {
        return this.rasterizer;
    }

    public final int getGlyphWidth() {
        return this.glyphWidth;
    }

    @Override
    public int getSize(Paint paint, @SuppressLint("UnknownNullness") CharSequence charSequence, int i, int i2, Paint.FontMetricsInt fontMetricsInt) {
        paint.getFontMetricsInt(this.fontMetrics);
        // Example: ascent -48 and descent 16 give a span of 64. With a 128-pixel-high,
        // 100-pixel-wide glyph, the scale is 0.5, the height 64 and the width 50. Casting to short
        // truncates any fraction.
        this.scale = (Math.abs(this.fontMetrics.descent - this.fontMetrics.ascent) * 1.0f) / this.rasterizer.getHeight();
        this.glyphHeight = (short) (this.rasterizer.getHeight() * this.scale);
        this.glyphWidth = (short) (this.rasterizer.getWidth() * this.scale);
        // The layout may pass null when it only needs the width.
        if (fontMetricsInt != null) {
            fontMetricsInt.ascent = this.fontMetrics.ascent;
            fontMetricsInt.descent = this.fontMetrics.descent;
            fontMetricsInt.top = this.fontMetrics.top;
            fontMetricsInt.bottom = this.fontMetrics.bottom;
        }
        return this.glyphWidth;
    }
}
