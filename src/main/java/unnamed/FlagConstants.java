/*
 * Holds the NONE flag value, which is zero; the constructor ignores its FlagContext argument.
 */
package unnamed;

public class FlagConstants {
	public FlagConstants(FlagContext flagContext) {
	}

	public static final int NONE = 0;
}
