/*
 * Provider whose parser factory returns a new DefaultProduct on each call.
 */
package unnamed;

public class DefaultProvider extends AbstractProvider {
    @Override
    public ReaderParser createParser() {
        return new DefaultProduct();
    }
}
