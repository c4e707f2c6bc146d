/*
 * Signals a failed device challenge as an AuthException; callers supply only the message text.
 */
package unnamed;

import com.microsoft.aad.adal.ADALError;

/**
 * Always carries ADALError.DEVICE_CHALLENGE_FAILURE; only the message varies.
 */
public class DeviceChallengeFailedException
  extends AuthException
{
  static final long serialVersionUID = 1L;
  
  public DeviceChallengeFailedException(String paramString)
  {
    super(ADALError.DEVICE_CHALLENGE_FAILURE, paramString);
  }
}
