package unnamed;

public interface OidRegistry2 {

    /**
     * Four OIDs that differ only in the last arc, 1 to 4.
     */
    AlgorithmOid FIRST_OID = new AlgorithmOid("0.4.0.1862.1.1");

    AlgorithmOid SECOND_OID = new AlgorithmOid("0.4.0.1862.1.2");

    AlgorithmOid THIRD_OID = new AlgorithmOid("0.4.0.1862.1.3");

    AlgorithmOid FOURTH_OID = new AlgorithmOid("0.4.0.1862.1.4");

}
