package unnamed;

/**
 * A cursor over the responses of a search, in the order they arrive.
 */
public interface ResultCursor extends ItemReader<Response>
{
}
