/*
 * Wraps a single object. toString delegates to it and throws NullPointerException when value is
 * null.
 */
package unnamed;

public class ObjectHolder
{
    public Object value;

    public ObjectHolder(Object value)
    {
        this.value = value;
    }

    public Object getValue()
    {
        return value;
    }

    @Override
    public String toString()
    {
        return value.toString();
    }
}
