package unnamed;

/**
 * Something whose items can be ordered.
 */
public interface Sortable {
}
