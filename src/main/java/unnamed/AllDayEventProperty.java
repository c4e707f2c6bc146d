/*
 * A named calendar property whose text value is stored exactly as given, with no check of its
 * content, in a public field that the getter and setter read and write.
 */
package unnamed;

/**
 * X-MICROSOFT-CDO-ALLDAYEVENT: Outlook's all-day flag (TRUE or FALSE).
 */
public class AllDayEventProperty extends NamedAttribute {

    private static final long serialVersionUID = 1L;

    public String value;

    public AllDayEventProperty() {
        super("X-MICROSOFT-CDO-ALLDAYEVENT", DateDefaults.getInstance());
    }

    @Override
    public final String getValue() {
        return value;
    }

    @Override
    public final void setValue(String value) {
        this.value = value;
    }
}
