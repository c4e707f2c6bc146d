package unnamed;

/**
 * Generic holder for name/value pair data.
 */
public interface NameValuePair {

    /**
     * Returns the name.
     * @return name.
     */
    String getName();

    /**
     * Returns the value of the name value pair.
     * @return value of the name value pair.
     */
    String getValue();

}
