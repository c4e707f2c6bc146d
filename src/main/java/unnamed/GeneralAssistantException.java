/*
 * A subclass of AssistantException that adds nothing. Its constructors pass nothing, a message, or
 * a message and cause straight to the parent.
 */
package unnamed;

public class GeneralAssistantException
       extends AssistantException {
   private static final long serialVersionUID = 6027981323731768824L;

   public GeneralAssistantException( )
   { super(); }

   public GeneralAssistantException( final String message )
   { super( message ); }

   public GeneralAssistantException(final String message,
              final Throwable throwable )
   {
     super(
           message,
           throwable
          );
   }
}
