package unnamed;

/**
 * The factory provider used when none was set.
 */
public class DefaultFactoryProvider extends FactoryProvider {
}
