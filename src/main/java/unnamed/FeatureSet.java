package unnamed;

/**
 * Simple container to use for managing a set of (on/off) features.
 *	Space-efficient (single 32-bit int).
 */
public final class FeatureSet<F extends Feature> {
	// Bitfield of enabled features, built from the features' masks
	public int bits;

	public FeatureSet(int bits) {
		this.bits = bits;
	}

	public static <F extends Feature> FeatureSet<F> fromFeatures(F[] features) {
		// Capped at 31 features so each can hold its own bit in the int. The length check runs
		// first, so features[0] exists whenever it is read.
		if (features.length > 31) {
			String clsName = features[0].getClass().getName();
			throw new IllegalArgumentException(String.format(
				"Can not use type `%s` with JacksonFeatureSet: too many entries (%d > 31)", clsName, features.length));
		}
		int bits = 0;
		for (F f : features) {
			if (f.isEnabled()) {
				bits |= f.getMask();
			}
		}
		return new FeatureSet<F>(bits);
	}

	public FeatureSet<F> withFeature(F feature) {
		// if nothing changes, return `this` and not a new instance
		int newBits = bits | feature.getMask();
		// Returns this when the bit is already set, so callers can compare by identity to detect a
		// change.
		return (newBits == bits) ? this : new FeatureSet<F>(newBits);
	}
}
