/*
 * Final value set made through create(); add defers to the parent.
 */
package unnamed;

public final class ValueSet<V> extends AbstractValueSet<V> {
  public static <V> ValueSet<V> create() {
    return new ValueSet<>();
  }


  @Override public boolean add(V value) {
    return super.add(value);
  }
}
