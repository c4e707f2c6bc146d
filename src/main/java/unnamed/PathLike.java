package unnamed;

import java.io.File;
import java.util.Arrays;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * {@code PathLike} represents a path in a file system as a list of component strings, optionally
 * appended to the components of a base {@code PathLike}.
 */
public class PathLike {

  /**
   * Never null; an empty array stands for the root path.
   */
  public final String[] components;

  public int hash;

  public PathLike() {
    this.components = new String[0];
  }

  public static boolean isNullOrEmpty(String s) {
    return s == null || s.isEmpty();
  }

  public static String[] newArray(int size) {
    return new String[size];
  }

  /**
   * Creates a new {@code PathLike} instance.
   *
   * @param base The base {@link PathLike}
   * @param components a list of path components to be appended to the {@code base}.
   */
  public PathLike(PathLike base, String[] components) {

    // A null base counts as no base, and null components as an empty list.
    final String[] baseComponents = base == null ? new String[0] : base.components;
    components = components == null ? new String[0] : components;

    // 1. If base was NOT set, then all components supplied MUST not be null or empty.
    // 2. If base IS set, then components are allowed to be empty, but not null.
    Predicate<String> filter =
        base != null ? Objects::isNull : s -> isNullOrEmpty(s);

    // With a base, only null components are rejected; without one, empty strings are rejected too.
    final boolean invalid = Stream.of(components).anyMatch(filter);
    if (invalid) {
      throw new IllegalArgumentException("components cannot contain null or empty strings");
    }

    // Base components come first, so base ["a"] plus ["b"] gives ["a", "b"].
    this.components =
        Stream.concat(Stream.of(baseComponents), Stream.of(components))
            .toArray(size -> newArray(size));
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    // Requires the exact same class, so a subclass instance never equals a plain PathLike.
    if ((obj == null) || (obj.getClass() != this.getClass())) {
      return false;
    }

    PathLike other = (PathLike) obj;
    return Arrays.equals(this.components, other.components);
  }

  @Override
  public int hashCode() {
    // Cached lazily; a path whose array hash is 0 is recomputed on every call.
    if (this.hash == 0) {
      this.hash = Arrays.hashCode(this.components);
    }

    return this.hash;
  }

  @Override
  public String toString() {
    final char sep = File.separatorChar;
    // Always starts with the separator. On Unix, ["a", "b"] prints "/a/b" and an empty path prints
    // "/".
    return sep + String.join(String.valueOf(sep), this.components);
  }
}
