package unnamed;

import androidx.fragment.app.strictmode.TargetFragmentUsageViolation;

import androidx.fragment.app.Fragment;

/** Reported when the target request code is read from a fragment. */
public final class TargetRequestCodeException extends TargetFragmentUsageViolation {

    public TargetRequestCodeException(Fragment fragment) {
        // The message includes the fragment's toString output to identify it.
        super(fragment, "Attempting to get target request code from fragment " + fragment);
    }
}
