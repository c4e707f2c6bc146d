/*
 * Cloneable node that reports whether it has content and accepts a NodeVisitor.
 */
package unnamed;

public interface Traversable
    extends Cloneable
{

    public abstract Traversable clone();

    public abstract boolean hasContent();

    public abstract Object visit(NodeVisitor nodevisitor);
}
