package unnamed;

/**
 * Text a generator writes as it stands.
 */
public interface PreparedString {

    String getValue();
}
