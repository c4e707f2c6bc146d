/*
 * Byte-array and ByteBuffer helpers for non-blocking I/O code. They add a long into a big-endian
 * byte array, cancel keys and close channels while logging failures instead of throwing, and join
 * arrays and buffers. Every method is static and keeps no state. Several joiners return one of
 * their inputs unchanged when the other side is null or empty, so callers must not assume they get
 * a fresh array.
 */
package unnamed;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.Channel;
import java.nio.channels.SelectionKey;
import java.util.Arrays;
import java.util.List;

public abstract class NioUtils
{
    /**
     * Treats the array as an unsigned big-endian number and adds l to a copy, leaving b untouched;
     * a carry out of byte 0 is dropped, so the sum wraps. Example: {0x00, 0xFF} plus 1 gives
     * 255+1=256, so byte 1 becomes 0 with carry 1, then the second loop turns byte 0 into 1,
     * giving {0x01, 0x00}. Only a positive l adds anything, because the first loop requires l > 0.
     */
    public static byte[] addLong(byte[] b, long l)
    {
        byte[] bytes = Arrays.copyOf(b, b.length);
        int i = bytes.length - 1;
        int count = 0;
        int carry = 0;

        // add the low bytes of l to the array from its end
        for (; count < 8 && i >= 0 && l > 0L; l >>= 8)
        {
            long sum = (bytes[i] & 0xffL) + (l & 0xffL) + carry;
            carry = sum > 255L ? 1 : 0;
            if (carry != 0)
                sum -= 256L;
            bytes[i] = (byte) sum;
            count++;
            i--;
        }

        // pass a remaining carry on to the higher bytes
        for (; carry != 0 && i >= 0; i--)
        {
            byte current = bytes[i];
            int value = (current & 0xff) + 1;
            carry = value > 255 ? 1 : 0;
            if (carry != 0)
                value -= 256;
            bytes[i] = (byte) value;
        }

        return bytes;
    }

    /**
     * A null key does nothing. A failed cancel is logged, not thrown.
     */
    public static void cancelKeySilently(SelectionKey key)
    {
        if (key == null)
            return;
        try
        {
            key.cancel();
        } catch (Exception e)
        {
            FileLogger.logError("NIOUtils", e, "Excepion caught in cancelKeySilently");
        }
        // Sits after the catch so the attachment is released whether cancel succeeded or failed.
        key.attach(null);
    }

    /**
     * Only IOException is caught and logged; any runtime exception from close still propagates.
     */
    public static void closeChannelSilently(Channel chan)
    {
        if (chan != null)
            try
            {
                chan.close();
            } catch (IOException e)
            {
                FileLogger.logError("NIOUtils", e, "Excepion caught in closeChannelSilently");
            }
    }

    public static void closeSilently(SelectionKey key, Channel chan)
    {
        cancelKeySilently(key);
        closeChannelSilently(chan);
    }

    /**
     * An empty list gives null, and a one-element list returns that element itself, which may be
     * null. Otherwise null entries are skipped. Example: [{1,2}, null, {3}] gives {1,2,3}.
     */
    public static byte[] concatList(List<byte[]> list)
    {
        int sz = list.size();
        if (sz == 0)
            return null;
        if (sz == 1)
            return list.get(0);

        int len = 0;
        int i = 0;
        for (; i < sz; ++i)
        {
            byte[] buf = list.get(i);
            if (buf != null)
                len += buf.length;
        }
        byte[] out = new byte[len];
        int pos = 0;
        for (i = 0; i < sz; ++i)
        {
            byte[] buf = list.get(i);
            if (buf != null)
            {
                System.arraycopy(buf, 0, out, pos, buf.length);
                pos += buf.length;
            }
        }
        return out;
    }

    /**
     * When one side is null or empty, the other argument is returned itself, so two nulls give
     * null.
     */
    public static byte[] concatPair(byte[] arr, byte[] arr2)
    {
        if (arr == null || arr.length == 0)
            return arr2;
        if (arr2 == null || arr2.length == 0)
            return arr;

        byte[] out = new byte[arr.length + arr2.length];
        System.arraycopy(arr, 0, out, 0, arr.length);
        System.arraycopy(arr2, 0, out, arr.length, arr2.length);
        return out;
    }

    /**
     * Unlike concatList, this always allocates a new array, which is empty when no input is
     * non-null.
     */
    public static byte[] concatArrays(byte[]... arrays)
    {
        int len = 0;

        for (int k = 0; k < arrays.length; ++k)
        {
            byte[] b = arrays[k];
            if (b != null)
                len += b.length;
        }
        byte[] out = new byte[len];
        int pos = 0;
        for (int k = 0; k < arrays.length; ++k)
        {
            byte[] b = arrays[k];
            if (b != null)
            {
                System.arraycopy(b, 0, out, pos, b.length);
                pos += b.length;
            }
        }
        return out;
    }

    /**
     * The one-element array built here is never empty, so a null or empty arr yields just that
     * array.
     */
    public static ByteBuffer[] appendBuffer(ByteBuffer[] arr, ByteBuffer buf)
    {
        return appendBuffers(arr, new ByteBuffer[] { buf });
    }

    /**
     * Copies only the ByteBuffer references, so the result shares buffers with the inputs.
     */
    public static ByteBuffer[] appendBuffers(ByteBuffer[] arr, ByteBuffer[] arr2)
    {
        if (arr == null || arr.length == 0)
            return arr2;
        if (arr2 == null || arr2.length == 0)
            return arr;

        ByteBuffer[] res = new ByteBuffer[arr.length + arr2.length];
        System.arraycopy(arr, 0, res, 0, arr.length);
        System.arraycopy(arr2, 0, res, arr.length, arr2.length);
        return res;
    }

    /**
     * Copies only the remaining bytes. put consumes them, which leaves buf's position at its
     * limit. The copy is flipped so it reads from position 0.
     */
    public static ByteBuffer copyBuffer(ByteBuffer buf)
    {
        if (buf == null)
            return null;

        ByteBuffer tmp = ByteBuffer.allocate(buf.remaining());
        tmp.put(buf);
        ((Buffer) tmp).flip();
        return tmp;
    }

    /**
     * An empty array gives true, and a null element causes a NullPointerException.
     */
    public static boolean allEmpty(ByteBuffer[] arr)
    {
        for (ByteBuffer buf : arr)
        {
            if (buf.remaining() > 0)
                return false;
        }
        return true;
    }

    /**
     * buf2 is checked first, so if both are empty the result is a copy of buf, or null when buf is
     * null. In every other case the remaining bytes of both inputs are consumed into a new buffer.
     */
    public static ByteBuffer concatBuffers(ByteBuffer buf, ByteBuffer buf2)
    {
        if (buf2 == null || buf2.remaining() == 0)
            return copyBuffer(buf);
        if (buf == null || buf.remaining() == 0)
            return copyBuffer(buf2);

        ByteBuffer res = ByteBuffer.allocate(buf.remaining() + buf2.remaining());
        res.put(buf);
        res.put(buf2);
        ((Buffer) res).flip();
        return res;
    }
}
