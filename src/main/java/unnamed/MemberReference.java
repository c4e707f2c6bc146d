package unnamed;

/**
 * Adds nothing to ReflectiveProperty; every argument goes unchanged to its constructor.
 */
public class MemberReference extends ReflectiveProperty {

  public MemberReference(Object refObj, Class refClazz, String refName, String readMethodName, int flags) {
    super(refObj, refClazz, refName, readMethodName, flags);
  }

  /**
   * Reads the property through its reflected getter.
   */
  @Override
  public Object get() {
    return getGetter().call();
  }

  /**
   * Writes the property through its reflected setter.
   */
  @Override
  public void set(Object value) {
    getSetter().call(value);
  }
}
