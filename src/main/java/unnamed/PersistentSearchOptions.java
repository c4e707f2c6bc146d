package unnamed;

/**
 * The persistent search control: which changes to report (add 1, delete 2, modify 4, modDN 8),
 * whether to report changes only, and whether to return entry change controls.
 */
public interface PersistentSearchOptions extends CriticalMessage
{
    int CHANGE_TYPES_MIN = 1;
    int CHANGE_TYPES_MAX = 15;
    int DEFAULT_CHANGE_TYPES = CHANGE_TYPES_MAX;

    int getChangeTypes();

    void setChangeTypes( int changeTypes );

    boolean isChangesOnly();

    void setChangesOnly( boolean changesOnly );

    boolean isReturnECs();

    void setReturnECs( boolean returnECs );
}
