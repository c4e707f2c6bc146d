/*
 * Declares five stream feature flags with no behaviour of their own.
 */
package unnamed;

public enum StreamFeature  {
    TAGGED,
    CLONEABLE,
    CAN_SEEK,
    CAN_OMIT_FIELDS,
    PASS_THROUGH;

    private StreamFeature() {
    }
}
