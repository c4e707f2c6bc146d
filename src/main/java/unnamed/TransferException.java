/*
 * An IOException subtype adding no fields or constructors of its own.
 */
package unnamed;

import java.io.IOException;

public class TransferException extends IOException
{
    private static final long serialVersionUID = 1L;
}
