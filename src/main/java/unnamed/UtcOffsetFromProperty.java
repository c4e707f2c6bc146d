/*
 * A "TZOFFSETFROM" named attribute. setValue parses its text into a UtcOffsetValue, and getValue
 * renders that offset back with toString.
 */
package unnamed;

public class UtcOffsetFromProperty extends NamedAttribute
{
    private static final long serialVersionUID = 450274263165493502L;

    public UtcOffsetValue utcOffset;

    public UtcOffsetFromProperty()
    {
        super("TZOFFSETFROM", DateDefaults.getInstance());
    }


    @Override
    public final String getValue()
    {
        // Returns an empty string until setValue has stored an offset.
        return utcOffset != null ? utcOffset.toString() : "";
    }


    @Override
    public final void setValue(String propertyValue)
    {
        utcOffset = new UtcOffsetValue(propertyValue);
    }

    public final UtcOffsetValue getUtcOffset()
    {
        return utcOffset;
    }

}
