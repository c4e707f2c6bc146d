/*
 * Certificate path validation exception that keeps its cause in its own field, because the
 * constructor passes only the message up; getCause returns that field.
 */
package unnamed;

import java.security.cert.CertPathValidatorException;

public class CertPathWrapperException extends CertPathValidatorException
{
	public Throwable cause;

    public CertPathWrapperException(String msg, Throwable cause)
    {
        super(msg);
        this.cause = cause;
    }

	@Override
    public Throwable getCause()
    {
        return cause;
    }
}
