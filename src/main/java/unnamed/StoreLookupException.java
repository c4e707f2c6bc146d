/*
 * Exception whose constructors both pass the fixed code 5 to CodedException, with or without a
 * cause.
 */
package unnamed;

public class StoreLookupException extends CodedException
{
    public static final long serialVersionUID = -1L;

	public StoreLookupException(String msg)
    {
        super(5, msg);
    }

	public StoreLookupException(String msg, Throwable cause)
    {
        super(5, msg, cause);
    }
}
