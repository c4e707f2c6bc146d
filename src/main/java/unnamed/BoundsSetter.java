package unnamed;

/**
 * Receives a set of bounds given as four float values.
 */
public interface BoundsSetter {
  /**
   * The four values are passed by position; nothing here names them.
   */
  void setBounds(float f1, float f2, float f3, float f4);
}
