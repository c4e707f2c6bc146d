/*
 * Parses a float from a whole character sequence or a slice of it, by way of FloatBitsParser. A
 * result of -1 is turned into NumberFormatException.
 */
package unnamed;

public class FloatParser
{

  public static float parseFloat(
          CharSequence s)
  {
    return parseFloatRange(s, 0, s.length());
  }

  public static float parseFloatRange(
          CharSequence s,
          int off,
          int len)
  {
    long result = new FloatBitsParser().parse(s, off, len);
    // The parser reports illegal input as -1. Any other value is a float's int bits, which the
    // cast to int restores.
    if (result == -1)
    {
      throw new NumberFormatException("Illegal input");
    }
    return Float.intBitsToFloat((int) result);
  }
}
