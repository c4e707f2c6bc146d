/*
 * Checked IOException subtype that carries only a message and no cause.
 */
package unnamed;

import java.io.IOException;

public class ParsingException
    extends IOException
{
    public ParsingException(String message)
    {
        super(message);
    }
}
