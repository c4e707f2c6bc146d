package unnamed;

public interface ContentReceiver
{
    /**
     * Takes an incoming payload and returns the payload that results.
     */
    public abstract ContentPayload onReceiveContent(ContentPayload payload);
}
