package unnamed;

import android.graphics.Paint;
import android.graphics.Rect;

public final class GlyphUtils {

    /**
     * Thread-local holder for a pair of Rects.
     */
    public static final ThreadLocal<Pair4<Rect, Rect>> rectCache = new ThreadLocal<Pair4<Rect, Rect>>();

    /**
     * Delegates to Paint.hasGlyph.
     */
    public static class PaintGlyphSupport {
        public static boolean hasGlyph(Paint paint, String str) {
            return paint.hasGlyph(str);
        }
    }

    /**
     * Return true if the specified paint has a glyph for the string
     *
     * @param paint The Paint to test
     * @param str   The string to test
     * @return true if the paint can draw the specified string
     */
    public static boolean hasGlyph(Paint paint, String str) {
        return PaintGlyphSupport.hasGlyph(paint, str);
    }

}
