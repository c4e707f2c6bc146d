package unnamed;

/**
 * A graceful shutdown request: how long the server stays offline, in minutes (0 to 720), and how
 * long it waits before going down, in seconds (0 to 86400).
 */
public class StateEntry extends AbstractRequest
{
    public static final String OID = "1.3.6.1.4.1.18060.0.1.3";

    public int timeOffline;
    public int delay;

    public StateEntry()
    {
        withValue( OID );
    }

    public int getTimeOffline()
    {
        return timeOffline;
    }

    public void setTimeOffline( int timeOffline )
    {
        this.timeOffline = timeOffline;
    }

    public int getDelay()
    {
        return delay;
    }

    public void setDelay( int delay )
    {
        this.delay = delay;
    }
}
