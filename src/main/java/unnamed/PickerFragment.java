package unnamed;

import androidx.fragment.app.Fragment;

import java.util.LinkedHashSet;

/**
 * A page of the date picker that lets the user change the selection; each change goes to the
 * listeners in the order they were added.
 */
public abstract class PickerFragment<S> extends Fragment {

  public final LinkedHashSet<OnSelectionChangedListener<S>> onSelectionChangedListeners = new LinkedHashSet<>();
}
