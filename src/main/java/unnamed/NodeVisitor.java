package unnamed;

/**
 * Walks a search filter tree; each node hands itself to {@link #visit(Traversable)}.
 */
public interface NodeVisitor
{
    Object visit( Traversable node );
}
