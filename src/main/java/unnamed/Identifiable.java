package unnamed;

/**
 * A request the server answers with exactly one response carrying an LDAPResult.
 */
public interface Identifiable
{
}
