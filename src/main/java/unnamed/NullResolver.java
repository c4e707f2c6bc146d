package unnamed;

/**
 * Ignores the request and always returns null. The single shared instance is INSTANCE.
 */
public class NullResolver implements ItemTransformer {
  public static final NullResolver INSTANCE = new NullResolver();

  @Override
  public Object transform(Request request) {
    return null;
  }
}
