package unnamed;

/**
 * Tells the agent that this app finished moving its data out of the agent.
 */
public class UpgradeNotice {

    public final String[] args;

    public UpgradeNotice(String[] args) {
        this.args = args;
    }
}
