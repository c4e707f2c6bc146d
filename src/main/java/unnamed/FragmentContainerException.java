package unnamed;

import androidx.fragment.app.strictmode.Violation;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Exception thrown when a {@code <fragment>} tag was used to add a
 * fragment to a container.
 */
public final class FragmentContainerException extends Violation {
    /**
     * Kept so handlers can see which container the fragment was being added to.
     */
    public final ViewGroup container;

    public FragmentContainerException(@NonNull Fragment fragment,
            @NonNull ViewGroup container) {
        super(fragment,
                "Attempting to use <fragment> tag to add fragment " + fragment
                + " to container " + container);
        this.container = container;
    }
}
