package unnamed;

public class DataState
extends StateMachine3 {
    public SessionData data;

    public DataState() {
        this.setStateMachine(SessionDefaults.e());
        this.setState(SessionStateIds.START_STATE);
    }

    @Override
    public void reset() {
        // After super.p() runs, data is dropped, so getData returns null until setData is called.
        super.reset();
        this.data = null;
    }

    public SessionData getData() {
        return this.data;
    }

    public void setData(SessionData sessionData) {
        this.data = sessionData;
    }
}
