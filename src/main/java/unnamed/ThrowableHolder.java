package unnamed;

/**
 * A message that can be emptied, so it can be used again.
 */
public interface ThrowableHolder
{
    void clear();
}
