/*
 * Holds the settings of the persistent search control, identified by a fixed OID. It offers plain
 * getters and setters from PersistentSearchOptions plus a multi-line toString for debugging. No
 * setter validates or cross-checks its input; each stores the value as given.
 */
package unnamed;

public class PersistentSearchControl extends BasicControl implements PersistentSearchOptions {
    /**
     * Defaults describe a search that reports only changes, asks for no ECs and watches
     * DEFAULT_CHANGE_TYPES, until a setter overrides them.
     */
    public boolean changesOnly = true;
    public boolean returnECs = false;
    /**
     * Stored exactly as given, with no range or mask check.
     */
    public int changeTypes = DEFAULT_CHANGE_TYPES;

    @Override
    public void setChangeTypes(int changeTypes) {
        this.changeTypes = changeTypes;
    }

    @Override
    public void setChangesOnly(boolean changesOnly) {
        this.changesOnly = changesOnly;
    }

    @Override
    public void setReturnECs(boolean returnECs) {
        this.returnECs = returnECs;
    }

    public PersistentSearchControl() {
        // The fixed OID identifies this control to BasicControl.
        super("2.16.840.1.113730.3.4.3");
    }

    @Override
    public boolean isReturnECs() {
        return this.returnECs;
    }

    @Override
    public boolean isChangesOnly() {
        return this.changesOnly;
    }

    @Override
    public int getChangeTypes() {
        return this.changeTypes;
    }

    @Override
    public String toString() {
        // Prints the OID, criticality and the three search settings, each on its own indented line
        // with the settings quoted.
        StringBuffer sb = new StringBuffer();
        sb.append("    Persistant Search Control\n");
        sb.append("        oid : ").append(this.getOid()).append('\n');
        sb.append("        critical : ").append(this.isCritical()).append('\n');
        sb.append("        changeTypes : '").append(this.changeTypes).append("'\n");
        sb.append("        changesOnly : '").append(this.changesOnly).append("'\n");
        sb.append("        returnECs   : '").append(this.returnECs).append("'\n");
        return sb.toString();
    }
}
