/*
 * Takes a bitmap, or decodes one from bytes, and at construction derives a large and a small copy
 * whose longer side is at most the matching target size, optionally centre-cropped to a square.
 * Every constructor ends in the four-argument one, which stores the settings and calls
 * scaleSourceBitmaps, so both bitmaps exist once construction returns. The JPEG getters then
 * compress those copies on request. Static fields hold a maximum dimension chosen from total
 * device memory and a default quality, both set once when the class loads.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class ImageScaler {

    public final Bitmap source;
    public final int largeSize;
    public final int smallSize;
    public final boolean cropToSquare;

    public Bitmap largeBitmap;
    public Bitmap smallBitmap;

    public static int maxDimension;
    public static int defaultQuality;

    static {
        // The breakpoint is 640 MiB (671,088,640 bytes): devices at or above it get 720 as maximum
        // dimension, others 480.
        boolean greaterThanBreakpoint = MemoryInfo.totalMemory() >= (640L * 1048576L);

        defaultQuality = 96;
        maxDimension = (greaterThanBreakpoint? 720 : 480);
    }

    public ImageScaler(final byte[] imageData, final int largeSize, final int smallSize) throws IOException {
        // decodeByteArray returns null for data it cannot decode, and scaleSourceBitmaps turns
        // that null into an IOException.
        this(BitmapFactory.decodeByteArray(imageData, 0, imageData.length), largeSize, smallSize, false);
    }

    public ImageScaler(final byte[] imageData, final int largeSize, final int smallSize, final boolean cropToSquare) throws IOException {
        this(BitmapFactory.decodeByteArray(imageData, 0, imageData.length), largeSize, smallSize, cropToSquare);
    }

    public ImageScaler(final Bitmap bitmap, final int largeSize, final int smallSize) throws IOException {
        this(bitmap, largeSize, smallSize, false);
    }

    public ImageScaler(final Bitmap sourceBitmap, final int largeSize, final int smallSize, final boolean cropToSquare) throws IOException {
        this.source = sourceBitmap;
        this.largeSize = largeSize;
        this.smallSize = smallSize;
        this.cropToSquare = cropToSquare;

        // Scaling runs inside the constructor, so the fields it reads must be assigned before this
        // call.
        scaleSourceBitmaps();
    }

    public Bitmap getLargeBitmap() {
        return largeBitmap;
    }

    public byte[] getLargeJpegBytes() throws IOException {
        // The large image is always compressed at the fixed quality 75.
        return compressToJpeg(largeBitmap, 75);
    }

    public int getSmallSize() {
        return smallSize;
    }

    public byte[] getSmallJpegBytes() throws IOException {
        // Quality 90 is used when the large bitmap is bigger than the small one in either
        // dimension, 95 otherwise; for example a 1000x500 source with sizes 800 and 200 gives
        // 800x400 and 200x100, so 90.
        boolean usedLargeSize = (largeBitmap != null && (largeBitmap.getWidth() > smallBitmap.getWidth() || largeBitmap.getHeight() > smallBitmap.getHeight()));
        return compressToJpeg(smallBitmap, usedLargeSize? 90 : 95);
    }

    public final void scaleSourceBitmaps() throws IOException {
        if (source == null) {
            throw new IOException("Invalid image file");
        }

        // Create the large and the small version of the bitmap
        largeBitmap = scaleBitmap(largeSize);
        smallBitmap = scaleBitmap(smallSize);
    }

    public final byte[] compressToJpeg(final Bitmap bitmap, final int quality) throws IOException {
        final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        // compress writes into the in-memory stream; its bytes are read before success is checked,
        // and on failure an IOException is thrown instead of returning them.
        boolean success = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteStream);
        byteStream.flush();
        byteStream.close();
        final byte[] jpegBytes = byteStream.toByteArray();
        if (!success) {
            throw new IOException("Unable to compress image");
        }
        return jpegBytes;
    }

    public final Bitmap scaleBitmap(final int targetSize) {
        Bitmap temp = source;
        final int swidth = temp.getWidth();
        final int sheight = temp.getHeight();

        // Setup the source rectangle for the scaled image
        int sx = 0;
        int sy = 0;
        int swh = swidth;
        int shh = sheight;
        // Centre crop keeps the shorter side: a 600x800 source becomes a 600x600 region starting
        // at sy = 100.
        if (cropToSquare && swidth != sheight) {
            if (sheight > swidth) {
                swh = shh = swidth;
                sy = (sheight - swidth) / 2;
            }
            else {
                swh = shh = sheight;
                sx = (swidth - sheight) / 2;
            }
        }

        // Preserve aspect ratio
        final float scale = (float) targetSize / Math.max(swh, shh);
        // A scale of 1 or more is never applied, so images are never enlarged; with no crop offset
        // and no shrink the source object itself is returned, so source, large and small may be
        // one Bitmap.
        if ((scale < 1) || (sx != 0) || (sy != 0)) {
            Matrix mat = new Matrix();
            if (scale < 1) {
                mat.setScale(scale, scale);
            }
            // With only a crop the matrix stays the identity; the final true turns on filtering
            // for the scaled result.
            temp = Bitmap.createBitmap(source, sx, sy, swh, shh, mat, true);
        }

        return temp;
    }

    public static int getMaxDimension() {
        return maxDimension;
    }

    public static int getDefaultQuality() {
        return defaultQuality;
    }

}
