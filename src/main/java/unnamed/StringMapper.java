package unnamed;

/**
 * Maps an input string to a result string.
 */
public abstract class StringMapper {

    /**
     * Subclasses return the mapped string for the given input.
     */
    public abstract String map(String incomingPort);

}
