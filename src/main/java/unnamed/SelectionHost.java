package unnamed;

/**
 * A view that hands on the position and id of the entry the user selected.
 */
public class SelectionHost {

    public interface SelectionCallback {
        void onSelected(int position, long id);
    }
}
