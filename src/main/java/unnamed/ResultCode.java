/*
 * Maps each LDAPv3 result code to its number and its protocol name, both fixed per constant.
 * getResultCode turns a number into a constant and falls back to UNKNOWN. toString gives the
 * protocol name rather than the constant's name.
 */
package unnamed;

/**
 * The result codes of LDAPv3 (RFC 4511 4.1.9) with their numbers.
 */
public enum ResultCode
{
    SUCCESS( 0, "success" ),
    OPERATIONS_ERROR( 1, "operationsError" ),
    PROTOCOL_ERROR( 2, "protocolError" ),
    TIME_LIMIT_EXCEEDED( 3, "timeLimitExceeded" ),
    SIZE_LIMIT_EXCEEDED( 4, "sizeLimitExceeded" ),
    COMPARE_FALSE( 5, "compareFalse" ),
    COMPARE_TRUE( 6, "compareTrue" ),
    AUTH_METHOD_NOT_SUPPORTED( 7, "authMethodNotSupported" ),
    STRONG_AUTH_REQUIRED( 8, "strongAuthRequired" ),
    PARTIAL_RESULTS( 9, "partialResults" ),
    REFERRAL( 10, "referral" ),
    ADMIN_LIMIT_EXCEEDED( 11, "adminLimitExceeded" ),
    UNAVAILABLE_CRITICAL_EXTENSION( 12, "unavailableCriticalExtension" ),
    CONFIDENTIALITY_REQUIRED( 13, "confidentialityRequired" ),
    SASL_BIND_IN_PROGRESS( 14, "saslBindInProgress" ),
    /**
     * The numbers are not contiguous: 15 and 22 to 31, among others, have no constant and resolve
     * to UNKNOWN.
     */
    NO_SUCH_ATTRIBUTE( 16, "noSuchAttribute" ),
    UNDEFINED_ATTRIBUTE_TYPE( 17, "undefinedAttributeType" ),
    INAPPROPRIATE_MATCHING( 18, "inappropriateMatching" ),
    CONSTRAINT_VIOLATION( 19, "constraintViolation" ),
    ATTRIBUTE_OR_VALUE_EXISTS( 20, "attributeOrValueExists" ),
    INVALID_ATTRIBUTE_SYNTAX( 21, "invalidAttributeSyntax" ),
    NO_SUCH_OBJECT( 32, "noSuchObject" ),
    ALIAS_PROBLEM( 33, "aliasProblem" ),
    INVALID_DN_SYNTAX( 34, "invalidDNSyntax" ),
    ALIAS_DEREFERENCING_PROBLEM( 36, "aliasDereferencingProblem" ),
    INAPPROPRIATE_AUTHENTICATION( 48, "inappropriateAuthentication" ),
    INVALID_CREDENTIALS( 49, "invalidCredentials" ),
    INSUFFICIENT_ACCESS_RIGHTS( 50, "insufficientAccessRights" ),
    BUSY( 51, "busy" ),
    UNAVAILABLE( 52, "unavailable" ),
    UNWILLING_TO_PERFORM( 53, "unwillingToPerform" ),
    LOOP_DETECT( 54, "loopDetect" ),
    NAMING_VIOLATION( 64, "namingViolation" ),
    OBJECT_CLASS_VIOLATION( 65, "objectClassViolation" ),
    NOT_ALLOWED_ON_NON_LEAF( 66, "notAllowedOnNonLeaf" ),
    NOT_ALLOWED_ON_RDN( 67, "notAllowedOnRDN" ),
    ENTRY_ALREADY_EXISTS( 68, "entryAlreadyExists" ),
    OBJECT_CLASS_MODS_PROHIBITED( 69, "objectClassModsProhibited" ),
    AFFECTS_MULTIPLE_DSAS( 71, "affectsMultipleDSAs" ),
    OTHER( 80, "other" ),
    /** Any number RFC 4511 does not name */
    UNKNOWN( 122, "unknown" );

    private final int value;
    private final String message;

    ResultCode( int value, String message )
    {
        this.value = value;
        this.message = message;
    }

    public int getValue()
    {
        // The numeric code, e.g. 32 for NO_SUCH_OBJECT.
        return value;
    }

    public String getMessage()
    {
        // The protocol name, which toString also returns.
        return message;
    }

    /**
     * @return the code of that number, UNKNOWN for a number RFC 4511 does not name
     */
    public static ResultCode getResultCode( int value )
    {
        // Scans all constants once per lookup: 49 returns INVALID_CREDENTIALS, while 15 matches
        // none.
        for ( ResultCode code : values() )
        {
            if ( code.value == value )
            {
                return code;
            }
        }

        // Any unlisted number, negative or large, ends here, and the number itself is not kept.
        return UNKNOWN;
    }

    @Override
    public String toString()
    {
        // String concatenation and logging therefore show e.g. "noSuchObject", not NO_SUCH_OBJECT.
        return message;
    }
}
