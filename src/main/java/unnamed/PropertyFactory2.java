package unnamed;

import java.io.Serializable;

/**
 * Marks the per-property handlers a component registers by property name.
 */
public interface PropertyFactory2 extends Serializable {
}
