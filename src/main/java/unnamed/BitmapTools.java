package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Matrix;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Round contact photos.
 */
public final class BitmapTools {

    /**
     * The circle of the given radius at the photo's centre, on a transparent square of twice the
     * radius.
     */
    public static Bitmap cropCircle(Bitmap photo, int radius) {
        int size = radius * 2;
        Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(photo, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix offset = new Matrix();
        offset.setTranslate(radius - photo.getWidth() / 2f, radius - photo.getHeight() / 2f);
        shader.setLocalMatrix(offset);
        paint.setShader(shader);
        new Canvas(circle).drawCircle(radius, radius, radius, paint);
        return circle;
    }
}
