/*
 * Forwards session start, stop and mark events to SessionTimeRecorder. Start and stop send the
 * current wall-clock time in place of the timeStarted argument, while uptime values pass through
 * unchanged.
 */
package unnamed;

public class TimeEventForwarder implements SessionCache
{
	@Override
    public void recordStart(long timeStarted, long uptimeStarted)
    {
        SessionTimeRecorder.recordStart(System.currentTimeMillis(), uptimeStarted);
    }

	@Override
    public void recordStop(long timeStarted, long uptimeStarted)
    {
        SessionTimeRecorder.recordStop(System.currentTimeMillis(), uptimeStarted);
    }

	@Override
    public void recordMark(long uptimeReached)
    {
        SessionTimeRecorder.recordMark(uptimeReached);
    }
}
