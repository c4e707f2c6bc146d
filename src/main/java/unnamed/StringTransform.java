package unnamed;

/**
 * Defines the contract for a String transform.
 */
public interface StringTransform {

    /**
     * It has one abstract method, so a lambda can implement it.
     */
    String transform(String content, int multiplicity, String base, boolean ast);

}
