package unnamed;

/**
 * An update of the app as the store reports it: whether one is available, and which update types
 * (0 flexible, 1 immediate) it allows.
 */
public class UpdateInfo {
    public static final int UPDATE_NOT_AVAILABLE = 1;
    public static final int UPDATE_AVAILABLE = 2;

    public final int updateAvailability;
    public final boolean flexibleAllowed;
    public final boolean immediateAllowed;

    public UpdateInfo(int updateAvailability, boolean flexibleAllowed, boolean immediateAllowed) {
        this.updateAvailability = updateAvailability;
        this.flexibleAllowed = flexibleAllowed;
        this.immediateAllowed = immediateAllowed;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public boolean isUpdateTypeAllowed(int type) {
        return type == 0 ? flexibleAllowed : type == 1 && immediateAllowed;
    }
}
