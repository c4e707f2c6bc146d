/*
 * Character coding exception carrying a caller-supplied message, which getMessage returns because
 * CharacterCodingException's constructor takes none.
 */
package unnamed;

import java.nio.charset.CharacterCodingException;

public class MessageCodingException extends CharacterCodingException {

    private static final long serialVersionUID = 6077207720446368695L;
	public final String message;

	public MessageCodingException(String string)
	{
		message = string;
	}
	@Override
	public String getMessage()
	{
		return message;
	}
}
