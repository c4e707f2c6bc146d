package unnamed;

/**
 * A response that ends an operation with its LDAPResult alone, such as the SearchResultDone
 * that follows the last entry of a search.
 */
public interface Encodable extends CodecBase
{
}
