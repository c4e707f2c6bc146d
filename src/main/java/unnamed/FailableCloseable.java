package unnamed;

/**
 * Records how a cursor ended: closed normally, or failed with an exception.
 */
public interface FailableCloseable
{
    void close();

    void setError( Exception e );
}
