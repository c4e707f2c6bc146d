package unnamed;

/**
 * Something that holds a state of type S.
 *
 * @param <S> the state type
 */
public interface Stateful<S> {
}
