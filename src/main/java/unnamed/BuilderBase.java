package unnamed;

/**
 * Base of builders that return themselves (B) while building a T.
 */
public abstract class BuilderBase<T, B extends BuilderBase<T, B>> {
}
