/*
 * Holds three flags that all default to true, each read through its own getter.
 */
package unnamed;

public class FeatureToggles {
    public boolean alpha = true;
    public boolean beta = true;
    public boolean gamma = true;

    public boolean isAlpha() {
        return this.alpha;
    }

    public boolean isBeta() {
        return this.beta;
    }

    public boolean isGamma() {
        return this.gamma;
    }
}
