/*
 * Named attribute with the fixed name REGION and a plain mutable string value exposed through
 * NameValueHolder; the value starts as null.
 */
package unnamed;

public class RegionItem extends NamedAttribute
        implements
            NameValueHolder
{
    private static final long serialVersionUID = 7753849118575885600L;
    public String value;

    public RegionItem()
    {
        super("REGION", DateDefaults.getInstance());
    }

    @Override
    public final String getValue()
    {
        return value;
    }

    @Override
    public final void setValue(String s)
    {
        value = s;
    }
}
