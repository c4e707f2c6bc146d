package unnamed;

import java.util.Arrays;

/**
 * Values set at points of an animation (positions 0 to 100), read at any point in between by
 * linear interpolation.
 */
public abstract class ValueSpline {

    public int[] positions = new int[0];
    public float[] values = new float[0];

    public void setPoint(int position, float value) {
        int i = Arrays.binarySearch(positions, position);
        if (i >= 0) {
            values[i] = value;
            return;
        }
        i = -i - 1;
        int[] p = new int[positions.length + 1];
        float[] v = new float[values.length + 1];
        System.arraycopy(positions, 0, p, 0, i);
        System.arraycopy(values, 0, v, 0, i);
        System.arraycopy(positions, i, p, i + 1, positions.length - i);
        System.arraycopy(values, i, v, i + 1, values.length - i);
        p[i] = position;
        v[i] = value;
        positions = p;
        values = v;
    }

    /** The value at t (0 to 1); held flat before the first point and after the last. */
    public float valueAt(float t) {
        if (positions.length == 0) {
            return 0f;
        }
        float x = t * 100f;
        if (x <= positions[0]) {
            return values[0];
        }
        for (int i = 1; i < positions.length; i++) {
            if (x <= positions[i]) {
                float f = (x - positions[i - 1]) / (positions[i] - positions[i - 1]);
                return values[i - 1] + f * (values[i] - values[i - 1]);
            }
        }
        return values[values.length - 1];
    }
}
