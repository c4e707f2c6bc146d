/*
 * Decodes image bytes into bitmaps, optionally downsampled. getMinImageDimension reads only the
 * header to find the smaller side, computeSampleSize turns a size and a target into a power-of-two
 * factor, and decodeSampledBitmap decodes with such a factor.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDecoder {

    public static Bitmap decodeSampledBitmap(final byte[] originalBytes, final int inSampleSize) {

        // A factor of 1 or less decodes at full size with no options.
        if(inSampleSize <= 1) {
            return BitmapFactory.decodeByteArray(originalBytes, 0, originalBytes.length, null);
        } else {
            final BitmapFactory.Options createOptions = new BitmapFactory.Options();

            createOptions.inSampleSize = inSampleSize;

            return BitmapFactory.decodeByteArray(originalBytes, 0, originalBytes.length, createOptions);
        }
    }

    /**
     * Halves originalSize until it drops below newSize and doubles the factor for each halving
     * that stays at or above it. For example, 1000 and 200 give 500 (factor 2), then 250 (factor
     * 4), then 125, which stops the loop, so the result is 4. Non-positive inputs return 1.
     */
    public static int computeSampleSize(int originalSize, final int newSize) {
        if(newSize < 1) {
            return 1;
        }

        if(originalSize < 1) {
            return 1;
        }

        int sample_size = 1;

        while(true) {
            originalSize = originalSize >> 1;
            if(originalSize < newSize) {
                break;
            }
            sample_size = sample_size << 1;
        }

        return sample_size;
    }

    public static int getMinImageDimension(final byte[] imageBytes) {

        final BitmapFactory.Options bOpts = new BitmapFactory.Options();
        // Only the header is parsed, so no pixel memory is allocated; only outWidth and outHeight
        // are filled in.
        bOpts.inJustDecodeBounds = true;

        BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, bOpts);

        return Math.min(bOpts.outWidth, bOpts.outHeight);

    }
}
