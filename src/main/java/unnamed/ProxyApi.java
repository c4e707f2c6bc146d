package unnamed;

/**
 * The API an EmptyImplementation stands for; it declares nothing an implementation must supply.
 */
public interface ProxyApi {
}
