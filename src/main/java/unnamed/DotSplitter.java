/*
 * Splits a string on '.' one segment at a time.
 */
package unnamed;

public class DotSplitter
{
    public String text;
    // -1 once the last segment has been returned
    public int position;

    public DotSplitter(String text)
    {
        this.text = text;
        position = 0;
    }

    public boolean hasNext()
    {
        return position != -1;
    }

    public String next()
    {
        if(position == -1)
        {
            return null;
        }
        // Example: "a..b" yields "a", "", "b"; a trailing dot yields a final empty segment, and
        // later calls return null.
        int next = text.indexOf('.', position);
        if(next == -1)
        {
            String result = text.substring(position);
            position = -1;
            return result;
        } else
        {
            String result = text.substring(position, next);
            position = next + 1;
            return result;
        }
    }
}
