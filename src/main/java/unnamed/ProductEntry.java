package unnamed;

/**
 * The base of the app's product entries (see ProductInfo).
 */
public abstract class ProductEntry {
}
