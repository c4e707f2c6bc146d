/*
 * Handler named "PPolicy TimeBeforeExpiration": it stores the received integer as the response's
 * days and allows the state machine to end.
 */
package unnamed;

public class TimeBeforeExpirationHandler extends ActionHandler<StateMachineController> {
    public TimeBeforeExpirationHandler() {
        super("PPolicy TimeBeforeExpiration");
    }

    @Override
    public void handle(int i,
                       StateMachineController stateMachineController) {
        stateMachineController.getMachine().getResponse().setDays(i);
        stateMachineController.setEndAllowed(true);
    }
}
