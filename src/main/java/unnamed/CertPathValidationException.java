/*
 * Carries a localizable message together with an optional certification path and a position in
 * that path. The constructors that take a path check the index against the path's certificate
 * count before storing it.
 */
package unnamed;

import java.security.cert.CertPath;

public class CertPathValidationException
    extends LocalizedException
{
    /**
     * Stays -1 when a constructor without a path was used.
     */
    public int index = -1;
    public CertPath certPath = null;

    public CertPathValidationException(
        LocalizableMessage message)
    {
        super(message);
    }

    public CertPathValidationException(
        LocalizableMessage message,
        Throwable cause)
    {
        super(message, cause);
    }

    public CertPathValidationException(
        LocalizableMessage message,
        Throwable cause,
        CertPath certPath,
        int index)
    {
        super(message, cause);
        // Rejects a missing path and the index -1 before any range check. Other negative values
        // fall through to the next branch.
        if (certPath == null || index == -1)
        {
            throw new IllegalArgumentException();
        }
        else if ((index < -1) || (index >= certPath.getCertificates().size()))
        {
            throw new IndexOutOfBoundsException();
        }
        this.certPath = certPath;
        this.index = index;
    }

    public CertPathValidationException(
        LocalizableMessage message,
        CertPath certPath,
        int index)
    {
        super(message);
        if (certPath == null || index == -1)
        {
            throw new IllegalArgumentException();
        }
        else if ((index < -1) || (index >= certPath.getCertificates().size()))
        {
            throw new IndexOutOfBoundsException();
        }
        this.certPath = certPath;
        this.index = index;
    }

    public int getIndex()
    {
        return index;
    }
}
