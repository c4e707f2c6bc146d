/*
 * Null-tolerant equality and incremental hash helpers.
 */
package unnamed;

public final class ObjectUtils {

  public static boolean equal(Object objA, Object objB) {
    return objA == null ? objB == null : objA.equals(objB);
  }

  /**
   * Two null arrays are equal and arrays of different length never are. Elements are compared with
   * equal, so a null element matches only null.
   */
  public static boolean arrayEquals(Object[] a, Object[] b) {
    if (a == null) {
      return b == null;
    }
    if (b == null || a.length != b.length) {
      return false;
    }
    for (int i = 0; i < a.length; i++) {
      if (!equal(a[i], b[i])) {
        return false;
      }
    }
    return true;
  }

  /**
   * Combines hashes by multiplying by 37 and adding; for example, hash(1, 5) gives 42. Chained
   * calls fold fields in the order they are passed.
   */
  public static int hash(int hash, int value) {
    return hash * 37 + value;
  }

  public static int hashObject(int hash, Object value) {
    return hash(hash, value != null ? value.hashCode() : 0);
  }

  public static int hashBoolean(int hash, boolean value) {
    return hash(hash, value ? 1 : 0);
  }
}
