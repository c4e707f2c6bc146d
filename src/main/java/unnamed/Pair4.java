package unnamed;

public class Pair4<F, S>
{

    public static <A, B> Pair4<A, B> create(A obj, B obj1)
    {
        return new Pair4<>(obj, obj1);
    }

    public Pair4(F obj, S obj1)
    {
        first = obj;
        second = obj1;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Any Pair4 can be equal, whatever its type arguments. Null members compare through
        // ObjectHelper.equal.
        if(!(obj instanceof Pair4))
        {
            return false;
        } else
        {
            Pair4 pair4 = (Pair4)obj;
            return ObjectHelper.equal(pair4.first, first) && ObjectHelper.equal(pair4.second, second);
        }
    }

    @Override
    public int hashCode()
    {
        // A null member adds 0. Because of XOR, (a,b) and (b,a) hash alike, and (x,x) hashes to 0.
        int i = 0;
        int j;
        if(first == null)
            j = 0;
        else
            j = first.hashCode();
        if(second != null)
            i = second.hashCode();
        return j ^ i;
    }

    @Override
    public String toString()
    {
        return (new StringBuilder()).append("Pair{").append(first).append(" ").append(second).append("}").toString();
    }

    public final F first;
    public final S second;
}
