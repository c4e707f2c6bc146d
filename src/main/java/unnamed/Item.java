package unnamed;

/**
 * What a grammar action works on.
 */
public interface Item
{
}
