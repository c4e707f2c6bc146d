package unnamed;

public class AvailableStatus extends StatusBase
{
    private static final long serialVersionUID = -2494710612002978763L;

    public AvailableStatus(StatusHandler handler)
    {
        super("AVAILABLE", handler);
    }

}
