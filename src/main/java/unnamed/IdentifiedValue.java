package unnamed;

/**
 * Interface for identified values.
 */
public interface IdentifiedValue extends BaseInterface {
    /**
     * Returns the identifier.
     */
    String getIdentifier();
}
