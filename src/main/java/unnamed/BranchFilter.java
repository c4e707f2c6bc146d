/*
 * Holds a filter node with an ordered list of child filters and supports visiting, comparison,
 * deep copying and the parenthesized string form.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * An AND, OR or NOT node of a search filter with the filters it joins.
 */
public class BranchFilter extends FilterComponent
{
    public List<Traversable> children = new ArrayList<Traversable>();

    public BranchFilter( AssertionType type )
    {
        super( type );
    }

    public void addChild( Traversable child )
    {
        children.add( child );
    }

    public List<Traversable> getChildren()
    {
        return children;
    }

    @Override
    public boolean hasContent()
    {
        // True once at least one child has been added.
        return !children.isEmpty();
    }

    @Override
    public Object visit( NodeVisitor visitor )
    {
        return visitor.visit( this );
    }

    @Override
    public boolean equals( Object obj )
    {
        // Children are compared in order, because List.equals is order-sensitive, and only after
        // super.equals holds.
        return ( obj instanceof BranchFilter ) && super.equals( obj ) && children.equals( ( ( BranchFilter ) obj ).children );
    }

    @Override
    public int hashCode()
    {
        return super.hashCode() * 17 + children.hashCode();
    }

    @Override
    public BranchFilter clone()
    {
        BranchFilter cloned = ( BranchFilter ) super.clone();
        // A fresh list keeps the clone from sharing children with the original, and each child is
        // cloned as well.
        cloned.children = new ArrayList<Traversable>();

        for ( Traversable child : children )
        {
            cloned.children.add( child.clone() );
        }

        return cloned;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder( "(" );
        // Any type other than AND or OR prints '!'. An AND with children (a=1) and (b=2) prints
        // '(&(a=1)(b=2)', then super.toString(), then ')'.
        sb.append( type == AssertionType.AND ? '&' : type == AssertionType.OR ? '|' : '!' );

        for ( Traversable child : children )
        {
            sb.append( child );
        }

        return sb.append( super.toString() ).append( ')' ).toString();
    }
}
