package unnamed;

/**
 * Always carries ErrorCode.DEVICE_CHALLENGE_FAILURE; only the message varies.
 */
public class DeviceChallengeFailedException
  extends AuthException
{
  static final long serialVersionUID = 1L;
  
  public DeviceChallengeFailedException(String paramString)
  {
    super(ErrorCode.DEVICE_CHALLENGE_FAILURE, paramString);
  }
}
