package unnamed;

/**
 * A request that can be abandoned while its responses are still coming in.
 */
public interface Cacheable
{
    void abandon();

    boolean isAbandoned();
}
