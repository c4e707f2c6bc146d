package unnamed;

/**
 * A message the server sends back for a request.
 */
public interface Response extends Settings
{
}
