/*
 * Holds the codec's and client's message keys and, in TEXTS, the English text for each. getMessage
 * looks a key up and fills the text's {n} placeholders with java.text.MessageFormat. Each
 * constant's value is its own name, so the name a caller uses is the very string that leads the
 * message. The map is filled once, by the static block, when the class is first used.
 */
package unnamed;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * The messages of the LDAP codec and client. A message is looked up by its key and formatted with
 * the given arguments; the key leads the text so a logged message names its origin.
 */
public final class ErrorMessages
{
    /**
     * Keys from here to ERR_00043 name BER decoding failures; their texts cover empty or overlong
     * BOOLEAN and INTEGER values, bad lengths, truncation, tags and state transitions.
     */
    public static final String ERR_00034_0_BYTES_LONG_BOOLEAN = "ERR_00034_0_BYTES_LONG_BOOLEAN";
    public static final String ERR_00035_N_BYTES_LONG_BOOLEAN = "ERR_00035_N_BYTES_LONG_BOOLEAN";
    public static final String ERR_00036_0_BYTES_LONG_INTEGER = "ERR_00036_0_BYTES_LONG_INTEGER";
    public static final String ERR_00037_ABOVE_4_BYTES_INTEGER = "ERR_00037_ABOVE_4_BYTES_INTEGER";
    public static final String ERR_00038_VALUE_NOT_IN_RANGE = "ERR_00038_VALUE_NOT_IN_RANGE";
    public static final String ERR_00039_BAD_LENGTH = "ERR_00039_BAD_LENGTH";
    public static final String ERR_00040_TRUNCATED_PDU = "ERR_00040_TRUNCATED_PDU";
    public static final String ERR_00041_UNEXPECTED_TAG = "ERR_00041_UNEXPECTED_TAG";
    public static final String ERR_00042_BAD_TRANSITION_FROM_STATE = "ERR_00042_BAD_TRANSITION_FROM_STATE";
    public static final String ERR_00043_TRUNCATED_PDU_AT_END = "ERR_00043_TRUNCATED_PDU_AT_END";
    /**
     * Cursor keys; neither text has a placeholder, so MessageFormat ignores any arguments passed
     * with them.
     */
    public static final String ERR_02002_FAILURE_ON_UNDERLYING_CURSOR = "ERR_02002_FAILURE_ON_UNDERLYING_CURSOR";
    public static final String ERR_02003_REMOVAL_NOT_SUPPORTED = "ERR_02003_REMOVAL_NOT_SUPPORTED";
    /**
     * Client-side keys: ERR_03003 takes the host and port, ERR_03004 the operation, result and
     * message, and ERR_03005 the operation and the wait in milliseconds.
     */
    public static final String ERR_03001_BAD_FILTER = "ERR_03001_BAD_FILTER";
    public static final String ERR_03002_BAD_DN = "ERR_03002_BAD_DN";
    public static final String ERR_03003_NOT_CONNECTED = "ERR_03003_NOT_CONNECTED";
    public static final String ERR_03004_OPERATION_FAILED = "ERR_03004_OPERATION_FAILED";
    public static final String ERR_03005_TIMEOUT = "ERR_03005_TIMEOUT";
    /**
     * Keys with a number only; what each one means is given by its text in the static block, which
     * a caller should read before reusing a key.
     */
    public static final String ERR_04005 = "ERR_04005";
    public static final String ERR_04006 = "ERR_04006";
    public static final String ERR_04023 = "ERR_04023";
    public static final String ERR_04051 = "ERR_04051";
    public static final String ERR_04052 = "ERR_04052";
    public static final String ERR_04053 = "ERR_04053";
    public static final String ERR_04056 = "ERR_04056";
    public static final String ERR_04057 = "ERR_04057";
    public static final String ERR_04066 = "ERR_04066";
    public static final String ERR_04067 = "ERR_04067";
    public static final String ERR_04089 = "ERR_04089";
    public static final String ERR_04091 = "ERR_04091";
    public static final String ERR_04092 = "ERR_04092";
    public static final String ERR_04096 = "ERR_04096";
    public static final String ERR_04097 = "ERR_04097";
    public static final String ERR_04098 = "ERR_04098";
    public static final String ERR_04099 = "ERR_04099";
    public static final String ERR_04100 = "ERR_04100";
    public static final String ERR_04101 = "ERR_04101";
    public static final String ERR_04102 = "ERR_04102";
    public static final String ERR_04103 = "ERR_04103";
    public static final String ERR_04104 = "ERR_04104";
    public static final String ERR_04128 = "ERR_04128";
    /**
     * Takes the refused result code as its one argument.
     */
    public static final String ERR_04140_UNACCEPTABLE_RESULT_CODE = "ERR_04140_UNACCEPTABLE_RESULT_CODE";
    public static final String ERR_04165 = "ERR_04165";
    public static final String ERR_04166 = "ERR_04166";
    public static final String ERR_04167 = "ERR_04167";
    public static final String ERR_04168 = "ERR_04168";
    /**
     * Used for a null entry; its text takes no argument.
     */
    public static final String ERR_04481_ENTRY_NULL_VALUE = "ERR_04481_ENTRY_NULL_VALUE";

    /**
     * Maps each key to its text; a key missing here makes getMessage return the bare key.
     */
    public static final Map<String, String> TEXTS = new HashMap<String, String>();

    static
    {
        // Texts are MessageFormat patterns: {n} is replaced by the n-th argument, and a single
        // quote starts quoted text, so an apostrophe added to any text must be written twice to
        // show.
        TEXTS.put( ERR_00034_0_BYTES_LONG_BOOLEAN, "The BOOLEAN value has no byte" );
        TEXTS.put( ERR_00035_N_BYTES_LONG_BOOLEAN, "A BOOLEAN value must be exactly one byte long" );
        TEXTS.put( ERR_00036_0_BYTES_LONG_INTEGER, "The INTEGER value has no byte" );
        TEXTS.put( ERR_00037_ABOVE_4_BYTES_INTEGER, "The INTEGER value is longer than four bytes" );
        TEXTS.put( ERR_00038_VALUE_NOT_IN_RANGE, "The value {0} is not between {1} and {2}" );
        TEXTS.put( ERR_00039_BAD_LENGTH, "Bad length in the TLV at offset {0}" );
        TEXTS.put( ERR_00040_TRUNCATED_PDU, "The TLV at offset {0} claims {1} bytes but its parent holds only {2}" );
        // The tag follows a literal 0x, so callers are expected to pass its hex digits as a
        // string; a number argument would be printed in decimal with MessageFormat's locale
        // grouping.
        TEXTS.put( ERR_00041_UNEXPECTED_TAG, "Unexpected tag 0x{0} in {1}" );
        TEXTS.put( ERR_00042_BAD_TRANSITION_FROM_STATE, "No transition for the tag 0x{0} from the state {1} of {2}" );
        TEXTS.put( ERR_00043_TRUNCATED_PDU_AT_END, "The stream ended inside a PDU, {0} bytes are left undecoded" );
        TEXTS.put( ERR_02002_FAILURE_ON_UNDERLYING_CURSOR, "The underlying cursor failed" );
        TEXTS.put( ERR_02003_REMOVAL_NOT_SUPPORTED, "Removal is not supported" );
        TEXTS.put( ERR_03001_BAD_FILTER, "Bad search filter {0} at position {1}" );
        TEXTS.put( ERR_03002_BAD_DN, "Bad distinguished name {0}" );
        // For example, getMessage(ERR_03003_NOT_CONNECTED, "localhost", 389) gives
        // "ERR_03003_NOT_CONNECTED Not connected to localhost:389".
        TEXTS.put( ERR_03003_NOT_CONNECTED, "Not connected to {0}:{1}" );
        TEXTS.put( ERR_03004_OPERATION_FAILED, "The {0} failed with {1}: {2}" );
        TEXTS.put( ERR_03005_TIMEOUT, "No response to the {0} within {1} ms" );
        TEXTS.put( ERR_04005, "The PDU buffer is too small" );
        TEXTS.put( ERR_04006, "A filter set can not be empty" );
        TEXTS.put( ERR_04023, "Can not encode into a null buffer" );
        TEXTS.put( ERR_04051, "Bad persistent search changeTypes value" );
        TEXTS.put( ERR_04052, "Bad persistent search changesOnly value" );
        TEXTS.put( ERR_04053, "Bad persistent search returnECs value" );
        TEXTS.put( ERR_04056, "An extensible match filter needs a matching rule or a type" );
        TEXTS.put( ERR_04057, "A NOT filter holds one filter only" );
        TEXTS.put( ERR_04066, "The message holds no value" );
        TEXTS.put( ERR_04067, "A message needs at least one value" );
        TEXTS.put( ERR_04089, "The compare request entry name is empty" );
        TEXTS.put( ERR_04091, "Bad deleteOldRdn value {0}: {1}" );
        TEXTS.put( ERR_04092, "The new superior is empty but the entry is a root entry" );
        TEXTS.put( ERR_04096, "The message length is zero" );
        TEXTS.put( ERR_04097, "The control OID is empty" );
        TEXTS.put( ERR_04098, "Bad control OID bytes {0}" );
        TEXTS.put( ERR_04099, "Bad control OID {0}" );
        TEXTS.put( ERR_04100, "Bad control criticality {0}: {1}" );
        TEXTS.put( ERR_04101, "Bad search scope {0}" );
        TEXTS.put( ERR_04102, "Bad derefAliases value {0}" );
        TEXTS.put( ERR_04103, "Bad sizeLimit value {0}" );
        TEXTS.put( ERR_04104, "Bad timeLimit value {0}" );
        TEXTS.put( ERR_04128, "Can not compare {0} with a value of {1}" );
        TEXTS.put( ERR_04140_UNACCEPTABLE_RESULT_CODE, "The result code {0} is not accepted here" );
        TEXTS.put( ERR_04165, "Can not decode the response value" );
        // Three placeholders: a caller passing fewer arguments gets each missing one printed
        // literally, such as {2}.
        TEXTS.put( ERR_04166, "Only {0}, {1} or {2} are accepted" );
        TEXTS.put( ERR_04167, "Can not encode the request value" );
        TEXTS.put( ERR_04168, "The OID {0} can not be changed" );
        TEXTS.put( ERR_04481_ENTRY_NULL_VALUE, "The entry is null" );
    }

    /**
     * Never called; the class is used through its static members only.
     */
    private ErrorMessages()
    {
    }

    /**
     * @param key one of the ERR_ keys
     * @param args the values for the {n} placeholders of the message
     * @return the key followed by its formatted text; an unknown key comes back as it is
     */
    public static String getMessage( String key, Object... args )
    {
        // A null key finds no text either, and then null is returned.
        String text = TEXTS.get( key );

        if ( text == null )
        {
            // Unknown keys come back alone, and the arguments are dropped.
            return key;
        }

        // One space joins the key and the formatted text: ERR_00038_VALUE_NOT_IN_RANGE with 7, 0
        // and 5 gives "ERR_00038_VALUE_NOT_IN_RANGE The value 7 is not between 0 and 5".
        return key + " " + MessageFormat.format( text, args );
    }
}
