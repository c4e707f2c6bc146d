/*
 * Represents an array value as a RankedKey whose depth is one more than its deepest item. Arrays
 * nested more than four deep are rejected at construction. Arrays order among other keys by rank
 * first. Among themselves they order by length and then item by item. toString prints one item per
 * line, indenting nested output.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public final class CborArray extends RankedKey
{
    public final ImmutableList items;
    public final int depth;

    /**
     * Each item must be a RankedKey because of the casts below.
     */
    public CborArray(ImmutableList items) throws CborException
    {
        this.items = Objects.requireNonNull(items);

        int maxDepth = 0;
        for(int i = 0; i < this.items.size(); ++i)
        {
            int currentDepth = ((RankedKey)this.items.get(i)).getDepth();
            if (maxDepth < currentDepth)
            {
                maxDepth = currentDepth;
            }
        }

        // An empty array gets depth 1. Example: if the deepest item reports 4, this becomes 5 and
        // the constructor throws.
        this.depth = maxDepth + 1;
        if (this.depth > 4)
            throw new CborException("Exceeded cutoff limit for max depth of cbor value");
    }

    @Override
    public int rank()
    {
        return RankedKey.rankOf((byte)-128);
    }

    @Override
    public int getDepth()
    {
        return this.depth;
    }

    @Override
    public int compareTo(Object object)
    {
        RankedKey other = (RankedKey) object;
        if (this.rank() != other.rank())
        {
            // The first term equals this.rank(), so arrays fall where their fixed rank puts them
            // relative to other kinds of key.
            return RankedKey.rankOf((byte)-128) - other.rank();
        }
        else
        {
            CborArray array = (CborArray)other;
            // Shorter arrays sort first regardless of content. Only equal lengths are compared
            // element by element, and the first unequal pair decides.
            if (this.items.size() != array.items.size())
            {
                return this.items.size() - array.items.size();
            }
            else
            {
                for(int i = 0; i < this.items.size(); ++i)
                {
                    int cmp = ((RankedKey)this.items.get(i)).compareTo((RankedKey)array.items.get(i));
                    if (cmp != 0)
                    {
                        return cmp;
                    }
                }

                return 0;
            }
        }
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        else if (obj == null)
            return false;
        else if (this.getClass() != obj.getClass())
            return false;
        else
        {
            CborArray other = (CborArray)obj;
            // Equality depends only on the items, so it agrees with a zero result from compareTo
            // for equal-length arrays with equal items.
            return this.items.equals(other.items);
        }
    }

    @Override
    public int hashCode()
    {
        return Arrays.hashCode(new Object[]{this.rank(), this.items});
    }

    @Override
    public String toString()
    {
        if (this.items.isEmpty())
        {
            return "[]";
        }
        else
        {
            List<String> itemStrings = new ArrayList<>();

            for (Object obj : this.items) {
                // Indenting every newline inside an item keeps nested arrays indented one level
                // deeper than their parent.
                String itemString = obj.toString().replace("\n", "\n  ");
                itemStrings.add(itemString);
            }

            Joiner joiner = Joiner.on(",\n  ");
            StringBuilder builder = new StringBuilder("[\n  ");

            try
            {
                joiner.appendTo(builder, itemStrings.iterator());
            }
            catch (IOException e)
            {
                // Appending to a StringBuilder does not raise IOException, so reaching this catch
                // is treated as impossible.
                throw new AssertionError(e);
            }

            return builder.append("\n]").toString();
        }
    }
}
