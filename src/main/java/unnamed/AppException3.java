/*
 * Exception type that carries only a message, handed to ExceptionBase.
 */
package unnamed;

public class AppException3 extends ExceptionBase
{  private static final long serialVersionUID = 814586927989932284L;

   public AppException3(String message){ super(message);}
}
