package unnamed;

public class InvalidResultCodeException extends LdapOperationException {
    static final long serialVersionUID = 1L;

    /**
     * Constructor.
     * @param resultCode - ResultCode.
     * @param message - Meaningful description of the invalid situation.
     */
    public InvalidResultCodeException(ResultCode resultCode,
                                      String message) {
        super(message);
        // Only CONSTRAINT_VIOLATION and INVALID_ATTRIBUTE_SYNTAX pass. Any other code throws
        // IllegalArgumentException, and a null code throws NullPointerException from the switch,
        // so the field is never set.
        validateResultCode(resultCode);
        this.resultCode = resultCode;
    }

    /**
     * Validation for proper result code.
     * @param resultCode to validate.
     */
    private void validateResultCode(ResultCode resultCode) {
        switch (resultCode) {
            case CONSTRAINT_VIOLATION:
            case INVALID_ATTRIBUTE_SYNTAX:
                break;
            default:
                throw new IllegalArgumentException(ErrorMessages.getMessage(ErrorMessages.ERR_04140_UNACCEPTABLE_RESULT_CODE, resultCode));
        }
    }
}
