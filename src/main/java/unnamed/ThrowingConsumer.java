package unnamed;

/** Represents a consumer of an {@code item} which may throw a {@link DecodeException}. */
public interface ThrowingConsumer<C extends Item> {
  /**
   * Performs this operation on the given {@code item}.
   *
   * @param item The input {@link Item}.
   * @throws DecodeException If the {@link ThrowingConsumer} fails.
   */
  void accept(C item) throws DecodeException;
}
