/*
 * An Error that carries a numeric reason code. Its message can be built from the error's line and
 * column, the offending character or end of input, and the text read before it. Non-printable
 * characters in the message are escaped.
 */
package unnamed;

public class LexicalError extends Error
{
   public LexicalError(String message, int reason) {
	   super(message);
	   errorCode = reason;
   }

   @Override
   public String getMessage() {
      return super.getMessage();
   }

   public static String buildMessage(boolean eofSeen, int lexState, int errorLine, int errorColumn, String errorAfter, char curChar) {
	   return "Lexical error at line "
	  + errorLine + ", column "
	  + errorColumn +  ".  Encountered: "
	  + (eofSeen ? "<EOF> " : "\"" + escapeString(String.valueOf(curChar)) + "\"" + " (" + (int) curChar + "), ")
	  + "after : \"" + escapeString(errorAfter) + "\"";
   }

  public static final String escapeString(String value) {
		StringBuffer encoded = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			switch (value.charAt(i))
			{
			// NUL characters are dropped from the output entirely rather than escaped.
			case 0 :
				continue;
			case '\b':
				encoded.append("\\b");
				continue;
			case '\t':
				encoded.append("\\t");
				continue;
			case '\n':
				encoded.append("\\n");
				continue;
			case '\f':
				encoded.append("\\f");
				continue;
			case '\r':
				encoded.append("\\r");
				continue;
			case '\"':
				encoded.append("\\\"");
				continue;
			case '\'':
				encoded.append("\\\'");
				continue;
			case '\\':
				encoded.append("\\\\");
				continue;
			default:
				char c = value.charAt(i);
				boolean isPrintable = c >= ' ' && c <= '~';
				if (isPrintable) {
					encoded.append(c);
				} else {
					String hex = "0000" + Integer.toString(c, 16);
					encoded.append("\\u" + hex.substring(hex.length() - 4, hex.length()));
				}
			}
		}
		return encoded.toString();
  }
   public LexicalError(boolean eofSeen, int lexState, int errorLine, int errorColumn, String errorAfter, char curChar, int reason) {
      this(buildMessage(eofSeen, lexState, errorLine, errorColumn, errorAfter, curChar), reason);
   }
   public int errorCode;
}
