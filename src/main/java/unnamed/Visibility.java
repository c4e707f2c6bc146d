package unnamed;

public enum Visibility {
  /**
   * Public visibility.
   */
  PUBLIC,
  /**
   * Protected visibility.
   */
  PROTECTED,
  /**
   * Internal visibility.
   */
  INTERNAL,
  /**
   * Private visibility.
   */
  PRIVATE;

  Visibility() {
  }

  /**
   * Returns all possible visibilities.
   * @return An array of all visibilities.
   */
  public static final Visibility[] all() {
    // Returns a new array on each call in declaration order, so callers may modify it freely.
    return new Visibility[] {
        PUBLIC,
        PROTECTED,
        INTERNAL,
        PRIVATE
    };
  }

}
