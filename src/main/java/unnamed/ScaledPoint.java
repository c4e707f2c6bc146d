/*
 * Immutable holder for an index with a weight and a scale, all set once in the constructor.
 */
package unnamed;

public class ScaledPoint {
    public final int index;
    public final float weight;
    public final float scale;

    public ScaledPoint(final int index, final float weight, final float scale) {
        this.index = index;
        this.weight = weight;
        this.scale = scale;
    }
}
