/*
 * Base64 output stream built with Integer.MAX_VALUE as its base class's second argument.
 */
package unnamed;

import java.io.OutputStream;

public class UnlimitedBase64OutputStream extends Base64OutputStreamBase
{

    public UnlimitedBase64OutputStream(OutputStream outputstream)
    {
        super(outputstream, 0x7fffffff);
    }

    public static int encodedLength(byte abyte0[])
    {
        // Four characters per started 3-byte group, padding included: 5 bytes give 4 * (7 / 3) =
        // 8.
        return 4 * ((abyte0.length + 2) / 3);
    }
}
