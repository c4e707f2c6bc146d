package unnamed;

import android.graphics.Bitmap;

/**
 * Contact photos scaled for the screens that show them.
 */
public final class BitmapUtils {

    /**
     * The photo scaled to size x size pixels.
     */
    public static Bitmap scale(Bitmap photo, int size) {
        return Bitmap.createScaledBitmap(photo, size, size, true);
    }
}
