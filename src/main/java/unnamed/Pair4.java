/*
 * Immutable pair of two possibly null values, compared by value in both halves.
 */
package unnamed;

public class Pair4<F, S>
{

    public static <A, B> Pair4<A, B> create(A first, B second)
    {
        return new Pair4<>(first, second);
    }

    public Pair4(F first, S second)
    {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object obj)
    {
        if(!(obj instanceof Pair4))
        {
            return false;
        } else
        {
            Pair4 pair4 = (Pair4)obj;
            // Both halves are compared with ObjectHelper.equal, and type arguments are not
            // checked, so pairs with equal contents are equal whatever their declared types.
            return ObjectHelper.equal(pair4.first, first) && ObjectHelper.equal(pair4.second, second);
        }
    }

    @Override
    public int hashCode()
    {
        int secondHash = 0;
        int firstHash;
        if(first == null)
            firstHash = 0;
        else
            firstHash = first.hashCode();
        if(second != null)
            secondHash = second.hashCode();
        // XOR makes the hash symmetric: (a, b) and (b, a) hash alike, and a pair of two equal
        // values hashes to 0.
        return firstHash ^ secondHash;
    }

    @Override
    public String toString()
    {
        return (new StringBuilder()).append("Pair{").append(first).append(" ").append(second).append("}").toString();
    }

    public final F first;
    public final S second;
}
