/*
 * Component whose name is always AVAILABLE; only the property handler differs between instances.
 */
package unnamed;

public class AvailableStatus extends Component
{
    private static final long serialVersionUID = -2494710612002978763L;

    public AvailableStatus(PropertyFactory handler)
    {
        super("AVAILABLE", handler);
    }

}
