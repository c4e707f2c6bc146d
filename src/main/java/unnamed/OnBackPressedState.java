package unnamed;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * The class use to encapsulate enabled status and handler in pair.
 */
public final class OnBackPressedState {
	/**
	 * Both fields stay null until assigned, so the getters may return null.
	 */
	public OnBackPressedHandler<?> handler;
	public TaskCompletionSource<Boolean> enabledState;

	public final OnBackPressedHandler<?> getHandler() {
		return handler;
	}
	public final TaskCompletionSource<Boolean> getEnabledState() {
		return enabledState;
	}
}
