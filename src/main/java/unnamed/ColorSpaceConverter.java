/*
 * Converts between packed sRGB colors, CIE XYZ, luminance Y and CIE L* lightness, using the
 * matrices and D65 white point set in the static block. srgbChannelToLinear linearizes each
 * channel and scales it to 0..100. Row 1 of SRGB_TO_XYZ turns those channels into Y, and yToLstar
 * maps Y to L*. lstarToY and lstarToArgb go the other way.
 */
package unnamed;

import android.graphics.Color;

public final class ColorSpaceConverter
{
    public static final float[][] XYZ_TO_CAM16RGB;
    public static final float[][] CAM16RGB_TO_XYZ;
    public static final float[] WHITE_POINT_D65;
    public static final float[][] SRGB_TO_XYZ;
    
    // Converts a CIE L* lightness to a gray color
    public static int lstarToArgb(final float lstar) {
        // Inputs below 1 clamp to opaque black and inputs above 99 clamp to opaque white, skipping
        // the formula.
        if (lstar < 1.0f) {
            return -16777216;
        }
        if (lstar > 99.0f) {
            return -1;
        }
        final float fy = (lstar + 16.0f) / 116.0f;
        // For L* 50, fy is 66 / 116 = 0.569 and y is 0.184. x and z take the same cube, so
        // white-point scaling gives the gray of XYZ (17.5, 18.4, 20.0).
        final float y = (lstar > 8.0f) ? (fy * fy * fy) : (lstar / 903.2963f);
        final float fyCubed = fy * fy * fy;
        final boolean isYHigh = fyCubed > 0.008856452f;
        // The threshold test picks the cube for most inputs and the linear formula only near
        // black.
        final float x = isYHigh ? fyCubed : ((fy * 116.0f - 16.0f) / 903.2963f);
        final float z = isYHigh ? fyCubed : ((fy * 116.0f - 16.0f) / 903.2963f);
        final float[] whitePoint = ColorSpaceConverter.WHITE_POINT_D65;
        return androidx.core.graphics.ColorUtils.XYZToColor(x * whitePoint[0], y * whitePoint[1], z * whitePoint[2]);
    }
    
    public static float lstarToY(final float lstar) {
        // Returns Y on a 0..100 scale: L* 50 gives about 18.42, which yToLstar maps back to 50.
        return ((lstar > 8.0f) ? ((float)Math.pow((lstar + 16.0) / 116.0, 3.0)) : (lstar / 903.2963f)) * 100.0f;
    }
    
    public static float yToLstar(final float y) {
        final float yNormalized = y / 100.0f;
        return (yNormalized <= 0.008856452f) ? (yNormalized * 903.2963f) : ((float)Math.cbrt(yNormalized) * 116.0f - 16.0f);
    }
    
    public static float argbToY(final int color) {
        final float r = srgbChannelToLinear(Color.red(color));
        final float g = srgbChannelToLinear(Color.green(color));
        final float b = srgbChannelToLinear(Color.blue(color));
        // Only row 1 is needed because it yields Y alone; white (255 on every channel) gives
        // (0.2126 + 0.7152 + 0.0722) * 100 = 100.
        return ColorSpaceConverter.SRGB_TO_XYZ[1][0] * r + ColorSpaceConverter.SRGB_TO_XYZ[1][1] * g + ColorSpaceConverter.SRGB_TO_XYZ[1][2] * b;
    }
    
    public static float argbToLstar(final int color) {
        return yToLstar(argbToY(color));
    }
    
    public static float interpolate(final float start, final float stop, final float amount) {
        // Amount is not clamped, so values outside 0..1 extrapolate past start or stop.
        return start + (stop - start) * amount;
    }
    
    // Linearizes an 8-bit sRGB channel, scaled to 0..100
    public static float srgbChannelToLinear(final int channel) {
        final float c = channel / 255.0f;
        float linear;
        // Channel 10 gives c = 0.0392, which is on the linear side, so the result is 0.0392 /
        // 12.92 * 100, about 0.30.
        if (c <= 0.04045f) {
            linear = c / 12.92f;
        }
        else {
            linear = (float)Math.pow((c + 0.055f) / 1.055f, 2.4000000953674316);
        }
        return linear * 100.0f;
    }
    
    /**
     * Writes into the caller's array, which must have at least three elements; alpha is ignored.
     */
    public static void colorToXyz(final int color, final float[] xyz) {
        final float r = srgbChannelToLinear(Color.red(color));
        final float g = srgbChannelToLinear(Color.green(color));
        final float b = srgbChannelToLinear(Color.blue(color));
        xyz[0] = ColorSpaceConverter.SRGB_TO_XYZ[0][0] * r + ColorSpaceConverter.SRGB_TO_XYZ[0][1] * g + ColorSpaceConverter.SRGB_TO_XYZ[0][2] * b;
        xyz[1] = ColorSpaceConverter.SRGB_TO_XYZ[1][0] * r + ColorSpaceConverter.SRGB_TO_XYZ[1][1] * g + ColorSpaceConverter.SRGB_TO_XYZ[1][2] * b;
        xyz[2] = ColorSpaceConverter.SRGB_TO_XYZ[2][0] * r + ColorSpaceConverter.SRGB_TO_XYZ[2][1] * g + ColorSpaceConverter.SRGB_TO_XYZ[2][2] * b;
    }
    
    static {
        XYZ_TO_CAM16RGB = new float[][] { { 0.401288f, 0.650173f, -0.051461f }, { -0.250268f, 1.204414f, 0.045854f }, { -0.002079f, 0.048952f, 0.953127f } };
        CAM16RGB_TO_XYZ = new float[][] { { 1.8620678f, -1.0112547f, 0.14918678f }, { 0.38752654f, 0.62144744f, -0.00897398f }, { -0.0158415f, -0.03412294f, 1.0499644f } };
        WHITE_POINT_D65 = new float[] { 95.047f, 100.0f, 108.883f };
        SRGB_TO_XYZ = new float[][] { { 0.41233894f, 0.35762063f, 0.18051042f }, { 0.2126f, 0.7152f, 0.0722f }, { 0.01932141f, 0.11916382f, 0.9503448f } };
    }
}
