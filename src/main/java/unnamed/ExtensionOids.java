package unnamed;

/**
 * Certificate extensions checked when an S/MIME certificate is accepted.
 */
public interface ExtensionOids {

    ObjectIdentifier SUBJECT_ALT_NAME = new ObjectIdentifier("2.5.29.17");

    ObjectIdentifier EXTENDED_KEY_USAGE = new ObjectIdentifier("2.5.29.37");
}
