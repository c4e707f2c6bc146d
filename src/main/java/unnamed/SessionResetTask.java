/*
 * A callback task that releases the target's ServiceConnectionManager when executed. It then
 * clears that manager's service reference and marks it disconnected, in that order.
 */
package unnamed;

public final class SessionResetTask extends CallbackTask {
    public final SessionTarget target;

    public SessionResetTask(SessionTarget sessionTarget) {
        this.target = sessionTarget;
    }

    @Override
    public final void execute() {
        ServiceConnectionManager.release(this.target.connectionManager);
        ServiceConnectionManager.setService(this.target.connectionManager, null);
        ServiceConnectionManager.setConnected(this.target.connectionManager, false);
    }
}
