/*
 * Declares abstract operations taking a double position: one returns a double for an index, and
 * three fill caller-supplied arrays.
 */
package unnamed;

public abstract class Transform {
   public abstract double evaluate(double position, int index);

   public abstract void fillDoubles(double position, double[] out);

   public abstract void fillDerivatives(double position, double[] out);

   public abstract void fillFloats(double position, float[] out);
}
