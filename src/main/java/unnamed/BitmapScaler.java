package unnamed;

import android.graphics.Bitmap;

/**
 * Contact photos for the sender badge.
 */
public final class BitmapScaler {

    /**
     * The photo scaled to size x size pixels and cut to a circle.
     */
    public static Bitmap getRoundedBitmap(Bitmap photo, int size) {
        return BitmapTools.cropCircle(BitmapUtils.scale(photo, size), size / 2);
    }
}
