package unnamed;

/**
 * Marks an ASN.1 CHOICE: it is written as the chosen alternative, never wrapped in a tag of its
 * own.
 */
public interface Holder {
}
