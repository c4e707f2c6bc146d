/*
 * Declares an id-to-int adjustment and a readiness check for implementers.
 */
package unnamed;

public interface TrustProbe {

    public int adjust(final int id);

    public boolean isReady();

}
