/*
 * A named attribute "FREEBUSY" whose text is parsed into an AddressSet by setValue. getValue
 * rebuilds the text from that set's toString, so the value always passes through AddressSet's own
 * parsing and formatting.
 */
package unnamed;

public class FreeBusyProperty extends NamedAttribute {
    private static final long serialVersionUID = -6415954847619338567L;
    public AddressSet freeBusy = new AddressSet();

    public FreeBusyProperty() {
        super("FREEBUSY", DateDefaults.getInstance());
    }

    @Override
    public final String getValue() {
        return getFreeBusy().toString();
    }

    @Override
    public final void setValue(String s) {
        freeBusy = new AddressSet(s);
    }

    public final AddressSet getFreeBusy() {
        return freeBusy;
    }
}
