/*
 * Delegates comparison, hashing and string form to one wrapped Comparator; serializing a wrapper
 * succeeds only if that wrapped comparator is itself serializable.
 */
package unnamed;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Wraps a {@code Comparator} so that {@link #equals} and {@link #hashCode}
 * are based on the wrapped {@code Comparator}.
 */
public final class ComparatorWrapper implements Comparator, Serializable {
  public final Comparator comparator;

  public ComparatorWrapper(Comparator comparator) {
    // Null is rejected up front so every later delegation can dereference the field without a
    // check.
    if (comparator == null) {
      throw new NullPointerException();
    }

    this.comparator = comparator;
  }

  @Override
  public int compare(Object a, Object b) {
    return comparator.compare(a, b);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // A wrapper never equals a bare Comparator, even its own wrapped one, because only other
    // wrappers reach the delegated equality check.
    if (o instanceof ComparatorWrapper) {
      ComparatorWrapper that = (ComparatorWrapper) o;
      return this.comparator.equals(that.comparator);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return comparator.hashCode();
  }

  @Override
  public String toString() {
    return comparator.toString();
  }
}
