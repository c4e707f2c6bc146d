/*
 * Four policies with fixed int codes; fromValue scans values() to map a code back, so 2 gives
 * ALWAYS, and any code outside 0 to 3 throws IllegalArgumentException.
 */
package unnamed;

public enum TouchPolicy
{
    DEFAULT(0),
    NEVER(1),
    ALWAYS(2),
    CACHED(3);

    TouchPolicy(int value)
    {
        this.value = value;
    }

    public static TouchPolicy fromValue(int value)
    {
        TouchPolicy policies[] = values();
        int count = policies.length;
        for(int k = 0; k < count; k++)
        {
            TouchPolicy policy = policies[k];
            if(policy.value == value)
                return policy;
        }

        throw new IllegalArgumentException((new StringBuilder()).append("Not a valid TouchPolicy :").append(value).toString());
    }

    public final int value;
}
