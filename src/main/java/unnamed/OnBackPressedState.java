package unnamed;

/**
 * The class use to encapsulate enabled status and handler in pair.
 */
public final class OnBackPressedState {
	/**
	 * Both fields stay null until assigned, so the getters may return null.
	 */
	public OnBackPressedHandler<?> handler;
	public Deferred2<Boolean> enabledState;

	public final OnBackPressedHandler<?> getHandler() {
		return handler;
	}
	public final Deferred2<Boolean> getEnabledState() {
		return enabledState;
	}
}
