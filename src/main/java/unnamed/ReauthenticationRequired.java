/*
 * Service error whose code string and error type both mark that reauthentication is required.
 */
package unnamed;

public class ReauthenticationRequired extends ServiceError {
  
  public static final String REAUTHENTICATION_REQUIRED = "REAUTHENTICATION_REQUIRED";
  
  public ReauthenticationRequired() {
    super(REAUTHENTICATION_REQUIRED, ErrorType.REAUTHENTICATION_REQUIRED);
  }
}
