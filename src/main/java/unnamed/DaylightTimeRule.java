/*
 * Time rule that only passes the name "DAYLIGHT" and the property factory to AbstractTimeRule.
 */
package unnamed;

public class DaylightTimeRule extends AbstractTimeRule {
    private static final long serialVersionUID = -2494710612002978763L;

    public DaylightTimeRule(final PropertyFactory propertyFactory) {
        super("DAYLIGHT", propertyFactory);
    }
}
