/*
 * Holds one OidEntryAccess value on a state machine context that starts at
 * SessionStateIds.START_STATE; reset() clears that value after the superclass reset.
 */
package unnamed;

public class DataState
extends AbstractFsmContext {
    public OidEntryAccess data;

    public DataState() {
        this.setStateMachine(SessionDefaults.getInstance());
        this.setState(SessionStateIds.START_STATE);
    }

    @Override
    public void reset() {
        super.reset();
        this.data = null;
    }

    public OidEntryAccess getData() {
        return this.data;
    }

    public void setData(OidEntryAccess sessionData) {
        this.data = sessionData;
    }
}
