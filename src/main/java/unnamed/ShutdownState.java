/*
 * Shutdown sequence states. Every constant reports START_STATE as its initial state, and only
 * END_STATE counts as an end state.
 */
package unnamed;

public enum ShutdownState implements StateMarker {
	END_STATE, START_STATE, GRACEFUL_SHUTDOWN_SEQUENCE_STATE, TIME_OFFLINE_STATE, DELAY_STATE, LAST_GRACEFUL_SHUTDOWN_STATE;
	private ShutdownState() {}
	@Override
	public ShutdownState getInitialState() {
		return START_STATE;
	}
	@Override
	public boolean isEndState() {
		return this == END_STATE;
	}
}
