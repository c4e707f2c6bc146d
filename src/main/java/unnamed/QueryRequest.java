package unnamed;

/**
 * A request a data provider processes.
 */
public interface QueryRequest {
}
