/*
 * Strict-mode violation raised when retain-instance state is read for a fragment; its message
 * names that fragment.
 */
package unnamed;

import androidx.fragment.app.strictmode.RetainInstanceUsageViolation;

import androidx.fragment.app.Fragment;

public final class RetainInstanceException extends RetainInstanceUsageViolation {
    public RetainInstanceException(Fragment fragment) {
        super(fragment, "Attempting to get retain instance for fragment " + fragment);
    }
}
