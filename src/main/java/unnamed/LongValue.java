/*
 * A serializable long wrapper with a shared ZERO instance holding 0.
 */
package unnamed;

import java.io.Serializable;

public final class LongValue extends LongWrapper implements IntArrayHolder, Serializable {
  private static final long serialVersionUID = 2471658376918L;

  public static final LongValue ZERO = new LongValue(0L);

  public LongValue(long value) {
    super(value);
  }
}
