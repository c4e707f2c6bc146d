package unnamed;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads the characters of a distinguished name one at a time, with one character of look-ahead.
 */
public class DnLexer
{
    /** Returned by {@link #peek()} and {@link #next()} at the end of the input */
    public static final int EOF = -1;

    public final Reader reader;
    public int lookAhead;
    public int position;

    public DnLexer( Reader reader )
    {
        this.reader = reader;
        this.lookAhead = read();
    }

    private int read()
    {
        try
        {
            return reader.read();
        }
        catch ( IOException ioe )
        {
            return EOF;
        }
    }

    /**
     * @return the next character without consuming it, or EOF
     */
    public int peek()
    {
        return lookAhead;
    }

    /**
     * @return the next character, or EOF
     */
    public int next()
    {
        int c = lookAhead;

        if ( c != EOF )
        {
            lookAhead = read();
            position++;
        }

        return c;
    }

    /**
     * @return the number of characters consumed so far
     */
    public int getPosition()
    {
        return position;
    }
}
