/*
 * Holds a carousel's smallest and largest item sizes and leaves building the keyline arrangement
 * and deciding item visibility to subclasses. initDefaults fills in any size that is not already
 * positive from the Material dimension resources. Two static helpers double an int array and map a
 * progress value to a fraction.
 */
package unnamed;

import com.google.android.material.R;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.carousel.KeylineState;

import android.content.Context;
import android.view.View;

/**
 * Base class for carousel strategies. Holds the item size bounds and builds the arrangement
 * for a child of the layout manager.
 */
public abstract class CarouselStrategy {
    public float maxSize;
    public float minSize;

    public abstract KeylineState createArrangement(CarouselLayoutManager carouselLayoutManager, View child);

    public boolean isAdjustable() {
        return true;
    }

    public abstract boolean isItemVisible(CarouselLayoutManager carouselLayoutManager, int index);

    /**
     * Doubles each value in {@code ints}.
     */
    public static int[] doubleEach(int[] ints) {
        // Returns a new array and leaves the input unchanged; a value past half of
        // Integer.MAX_VALUE wraps, so Integer.MAX_VALUE becomes -2.
        int[] result = new int[ints.length];
        for (int i = 0; i < ints.length; i++) {
            result[i] = ints[i] * 2;
        }
        return result;
    }

    /**
     * Gives the fraction of the way progress lies from min to max, the same as (progress - min) /
     * (max - min): with min 0, max 10 and progress 2 the result is 1 - (-8 / -10) = 0.2. If min
     * equals max, the float division gives NaN or infinity.
     */
    public static float reverseProgress(float progress, float min, float max) {
        return 1.0F - (progress - max) / (min - max);
    }

    public float getMinSize() {
        return minSize;
    }

    public float getMaxSize() {
        return maxSize;
    }

    /**
     * A size of zero or below counts as unset and is replaced by the resource value.
     */
    public void initDefaults(Context context) {
        maxSize = maxSize > 0 ? maxSize : context.getResources().getDimension(R.dimen.m3_carousel_small_item_size_max);
        minSize = minSize > 0 ? minSize : context.getResources().getDimension(R.dimen.m3_carousel_small_item_size_min);
    }
}
