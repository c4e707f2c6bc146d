/*
 * Defines the FBTYPE parameter, whose value is the given text run through ValueFormatter.format,
 * plus four shared instances for common values.
 */
package unnamed;

public class FreeBusyType extends Parameter
{

    public FreeBusyType(String s)
    {
        super("FBTYPE", ParameterFactory.getFactory());
        // The formatted text, not the raw argument, is what getValue returns.
        value = ValueFormatter.format(s);
    }

    @Override
    public final String getValue()
    {
        return value;
    }

    public static final FreeBusyType FREE = new FreeBusyType("FREE");
    public static final FreeBusyType BUSY = new FreeBusyType("BUSY");
    public static final FreeBusyType BUSY_UNAVAILABLE = new FreeBusyType("BUSY-UNAVAILABLE");
    public static final FreeBusyType BUSY_TENTATIVE = new FreeBusyType("BUSY-TENTATIVE");
    private static final long serialVersionUID = -2217689716824679375L;
    public String value;

}
