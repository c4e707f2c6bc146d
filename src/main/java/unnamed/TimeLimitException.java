/*
 * LDAP operation exception whose result code is always TIME_LIMIT_EXCEEDED; only the message
 * varies.
 */
package unnamed;

public class TimeLimitException extends LdapOperationException {
    static final long serialVersionUID = 1L;

    public TimeLimitException(String resolvedMessage) {
        super(ResultCode.TIME_LIMIT_EXCEEDED, resolvedMessage);
    }
}
