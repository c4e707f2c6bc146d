package unnamed;

/**
 * The schema description of an attribute, which a value or an attribute may be checked against.
 * The client works without a schema, so none is ever given.
 */
public interface ValueVisitor
{
}
