/*
 * Exception that keeps a public copy of its message and a code the constructor sets to 0.
 */
package unnamed;

public class CodedException2 extends AppException {
  private static final long serialVersionUID = 1L;

  public String message;
  public int code;

  public CodedException2(String message, Throwable e)
  {
    super(message, e);
    this.message = message;
    this.code = 0;
  }


}
