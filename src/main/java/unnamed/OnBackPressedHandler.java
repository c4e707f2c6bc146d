package unnamed;

/**
 * A handler of back presses, kept with its enabled state in OnBackPressedState.
 */
public interface OnBackPressedHandler<T> {
}
