package unnamed;

public enum TouchPolicy
{
    DEFAULT(0),
    NEVER(1),
    ALWAYS(2),
    CACHED(3);

    TouchPolicy(int j)
    {
        value = j;
    }

    /**
     * Linear scan that returns the first constant with a matching value. An unknown value throws
     * IllegalArgumentException.
     */
    public static TouchPolicy fromValue(int i)
    {
        TouchPolicy atouchpolicy[] = values();
        int j = atouchpolicy.length;
        for(int k = 0; k < j; k++)
        {
            TouchPolicy touchpolicy = atouchpolicy[k];
            if(touchpolicy.value == i)
                return touchpolicy;
        }

        throw new IllegalArgumentException((new StringBuilder()).append("Not a valid TouchPolicy :").append(i).toString());
    }

    public final int value;
}
