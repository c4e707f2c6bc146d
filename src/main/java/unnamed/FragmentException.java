package unnamed;

import androidx.fragment.app.Fragment;

/**
 * Base class for exceptions raised for a Fragment.
 */
public abstract class FragmentException extends RuntimeException {

	/**
	 * Stored as given. The constructor does not check it for null.
	 */
	public final Fragment fragment;

	public FragmentException(Fragment fragment, String s) {
		super(s);
		this.fragment = fragment;
	}

	/**
	 * Provides the Fragment that caused this exception.
	 */
	public final Fragment getFragment() {
		return fragment;
	}
}
