/*
 * A decode failure that, when built with the five-argument constructor, writes its message, result
 * code and matched DN into codecBase's LDAP result and keeps codecBase as its source; the
 * two-argument constructor leaves source null.
 */
package unnamed;

public class OperationException extends DecodeException {

    private static final long serialVersionUID = 1L;

    public OperationException(String errString, CodecBase codecBase, ResultCode resultCode,
            AttributeType cause, Throwable source2) {
        super(errString, source2);
        codecBase.getLdapResult().setDiagnosticMessage(errString);
        codecBase.getLdapResult().setResultCode(resultCode);
        codecBase.getLdapResult().setMatchedDn(cause);
        source = codecBase;
    }

    public Settings getSource() {
        return source;
    }

    public Settings source;

    public OperationException(String errString, Throwable source2) {
        super(errString, source2);
    }

}
