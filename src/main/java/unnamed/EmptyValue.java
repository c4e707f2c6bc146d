/*
 * Exception subclass adding no state; EMPTY is one instance for reuse.
 */
package unnamed;

public class EmptyValue extends GatewayException
{
    private static final long serialVersionUID = -5723233489761854394L;

    /**
     * shared instance
     */
    public static final EmptyValue EMPTY = new EmptyValue();

}
