package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * ByteUtils contains functions for reading primitive byte-array types as well
 * as numeric types from byte-arrays.
 * 
 */
public final class ByteUtils {
	/**
	 * Converts a byte array into a double value with little-endian byte order.
	 * @param a The byte array.
	 * @return The double the value.
	 */
	public static double readDouble(final byte[] a) {
		// Reinterprets the bits of eight little-endian bytes. For example, 00 00 00 00 00 00 F0 3F
		// gives 1.0.
		return Double.longBitsToDouble(readLong(a));
	}

	/**
	 * Converts 4 bytes from a byte array to a float value.
	 * @param a The byte array.
	 * @return The float value.
	 */
	public static float readFloat(final byte[] a) {
		return readFloat(a, 0);
	}

	/**
	 * Converts 4 bytes from a byte array to a float value.
	 * @param a The byte array.
	 * @param start The starting array position.
	 * @return The float value.
	 */
	public static float readFloat(final byte[] a, final int start) {
		// Reinterprets the bits of four little-endian bytes. For example, 00 00 80 3F gives 1.0f.
		return Float.intBitsToFloat(readInt(a, start));
	}

	/**
	 * Converts 4 bytes into an int with little-endian byte order.
	 * @param a The input byte array
	 * @return the integer value.
	 */
	public static int readInt(final byte[] a) {
		return readInt(a, 0);
	}

	/**
	 * Converts 4 bytes into an int with little-endian byte order.
	 * @param a The input byte array
	 * @param start The starting array position.
	 * @return the integer value.
	 */
	public static int readInt(final byte[] a, final int start) {
		int b1, b2, b3, b4;
		// & 0xFF maps each signed byte to 0..255. Without it, a byte such as 0xFF would
		// sign-extend to -1 and corrupt the higher bytes when added.
		b1 = a[start] & 0xFF;
		b2 = a[start + 1] & 0xFF;
		b3 = a[start + 2] & 0xFF;
		b4 = a[start + 3] & 0xFF;

		// Bytes 01 02 03 04 give 0x04030201. When b4 is 0x80 or above, the result is negative. The
		// array needs at least start + 4 elements.
		return (b4 << 24) + (b3 << 16) + (b2 << 8) + b1;
	}

	/**
	 * Converts 8 bytes into a long with little-endian byte order.
	 * @param a The byte array.
	 * @return The output long value.
	 */
	public static long readLong(final byte[] a) {
		return readLong(a, 0);
	}

	/**
	 * Converts 8 bytes into a long with little-endian byte order.
	 * @param a The byte array.
	 * @param start The starting array position.
	 * @return The output long value.
	 */
	public static long readLong(final byte[] a, final int start) {
		// The seed byte is shifted out entirely by the eight shifts below, so the result holds
		// bytes start..start+7 in little-endian order.
		long result = (a[start + 7] & 0xFF); 
		for (int i = start + 7; i >= start; --i) {
			result <<= 8;  
			result |= (a[i] & 0xFF);
		}
		return result;
	}

	/**
	 * Converts 2 bytes into the corresponding short value.
	 * @param a The byte array.
	 * @return The short value.
	 */
	public static short readShort(final byte[] a) {
		return readShort(a, 0);
	}

	/**
	 * Converts 2 bytes into the corresponding short value.
	 * @param a The byte array.
	 * @param start The starting array position.
	 * @return The short value.
	 */
	public static short readShort(final byte[] a, final int start) {
		int b1, b2;
		b1 = a[start] & 0xFF;
		b2 = a[start + 1] & 0xFF;

		// Bytes FF FF give 65535 before the cast and -1 after it.
		return (short) ((b2 << 8) + b1);
	}

	/**
	 * Converts an array of bytes into an unsigned short value with little-endian
	 * byte order.
	 * @param a The input data byte array.
	 * @return The unsigned short value.
	 */
	public static int readUnsignedShort(final byte[] a) {
		return readUnsignedShort(a, 0);
	}

	/**
	 * Converts an array of bytes into an unsigned short value with little-endian
	 * byte order.
	 * @param a The input data byte array.
	 * @param start The starting array position.
	 * @return The unsigned short value.
	 */
	public static int readUnsignedShort(final byte[] a, final int start) {
		int b1, b2;

		b1 = a[start] & 0xFF;
		b2 = a[start + 1] & 0xFF;

		// Same bytes as readShort, but without the cast, so FF FF gives 65535.
		return (b2 << 8) + b1;
	}

	/**
	 * Writes an &quot;int&quot; in a byte array with little-endian byte
	 * order.
	 * @param b The input byte array.
	 * @param i The integer value.
	 * @param start The starting array position.
	 */
	public static void writeInt(final byte[] b, final int start, final int i) {
		// Writes low byte first, so 0x04030201 becomes 01 02 03 04. This is the inverse of
		// readInt(b, start).
		b[start] = (byte) (i & 0xFF);
		b[start + 1] = (byte) ((i >>> 8) & 0xFF);
		b[start + 2] = (byte) ((i >>> 16) & 0xFF);
		b[start + 3] = (byte) ((i >>> 24) & 0xFF);
	}

	/**
	 * Writes a long value in a byte array with little-endian byte order.
	 * @param b The byte array.
	 * @param l The long value.
	 * @param start The starting array position.
	 */
	public static void writeLong(final byte[] b, final int start, final long l) {
		// Writes eight bytes low byte first. This is the inverse of readLong(b, start).
		b[start] = (byte) (l & 0xFF);
		b[start + 1] = (byte) ((l >>> 8) & 0xFF);
		b[start + 2] = (byte) ((l >>> 16) & 0xFF);
		b[start + 3] = (byte) ((l >>> 24) & 0xFF);
		b[start + 4] = (byte) ((l >>> 32) & 0xFF);
		b[start + 5] = (byte) ((l >>> 40) & 0xFF);
		b[start + 6] = (byte) ((l >>> 48) & 0xFF);
		b[start + 7] = (byte) ((l >>> 56) & 0xFF);
	}

	/**
	 * Writes a short value in a byte array with little-endian byte order.
	 * @param b The byte array.
	 * @param s The short value.
	 * @param start The starting array position.
	 */
	public static void writeShort(final byte[] b, final int start, final short s) {
		b[start] = (byte) (s & 0xFF);
		// s is sign-extended to int before shifting, and the mask keeps only its high byte. So -1
		// writes FF FF.
		b[start + 1] = (byte) ((s >>> 8) & 0xFF);
	}

	/**
	 * Reads the next four bytes (LSB to MSB) from an InputStream and returns an
	 * int representing this byte sequence. Used for decoding multi-byte values
	 * 
	 * @param inStream
	 *            An InputStream containing the bytes
	 * @return An int value of the parsed byte sequence
	 * @throws IOException
	 *             if the stream contains no further data (EOF)
	 */
	public static int readInt(final InputStream inStream) throws IOException {
		// All four reads run before the check. read() returns -1 at end of stream, so the OR below
		// is negative if any read hit the end. Bytes read before the end stay consumed.
		int ch1 = inStream.read();
		int ch2 = inStream.read();
		int ch3 = inStream.read();
		int ch4 = inStream.read();
		if ((ch1 | ch2 | ch3 | ch4) < 0) {
			throw new BufferUnderrunException();
		}
		int b1, b2, b3, b4;
		b1 = ch1;
		b2 = ch2;
		b3 = ch3;
		b4 = ch4;

		// read() already yields 0..255, so no mask is needed.
		return (b4 << 24) + (b3 << 16) + (b2 << 8) + b1;
	}

	/**
	 * Reads the next 8 bytes (LSB to MSB) from an InputStream and returns a long
	 * representing this byte sequence. Used for decoding multi-byte values
	 * 
	 * @param inStream
	 *            An InputStream containing the bytes
	 * @return A long value of the parsed byte sequence
	 * @throws IOException
	 *             if the stream contains no further data (EOF)
	 */
	public static long readLong(final InputStream inStream) throws IOException {
		int ch1 = inStream.read();
		int ch2 = inStream.read();
		int ch3 = inStream.read();
		int ch4 = inStream.read();
		int ch5 = inStream.read();
		int ch6 = inStream.read();
		int ch7 = inStream.read();
		int ch8 = inStream.read();

		if ((ch1 | ch2 | ch3 | ch4 | ch5 | ch6 | ch7 | ch8) < 0) {
			throw new BufferUnderrunException();
		}

		// Each byte is widened to long before shifting. An int shift by 32 or more would only
		// shift by the count modulo 32.
		return ((long) ch8 << 56) + ((long) ch7 << 48) + ((long) ch6 << 40)
				+ ((long) ch5 << 32) + ((long) ch4 << 24) + ((long) ch3 << 16)
				+ ((long) ch2 << 8) + (long) ch1;
	}

	/**
	 * Reads the next four bytes (LSB to MSB) from an InputStream and returns an
	 * int representing this byte sequence. Used for decoding unsigned int
	 * values.
	 * 
	 * @param inStream
	 *            An InputStream containing the bytes
	 * @return An int value of the parsed byte sequence
	 * @throws IOException
	 *             if the stream contains no further data (EOF)
	 */
	public static long readUnsignedInt(final InputStream inStream) throws IOException {
		// Drops sign extension: bytes FF FF FF FF read as -1, then become 4294967295.
		return readInt(inStream) & 0xFFFFFFFFL;
	}

	/**
	 * Reads the next two bytes (LSB to MSB) from an InputStream and returns an
	 * int representing this byte sequence. Used for decoding multi-byte values.
	 * 
	 * @param inStream
	 *            An InputStream containing the bytes
	 * @return An int value of the parsed byte sequence
	 * @throws IOException
	 *             if the stream contains no further data (EOF)
	 */
	public static int readUnsignedShort(final InputStream inStream) throws IOException {
		int ch1 = inStream.read();
		int ch2 = inStream.read();

		// As in readInt, both bytes are consumed before end of stream is detected.
		if ((ch1 | ch2) < 0) {
			throw new BufferUnderrunException();
		}
		int b1, b2;
		b1 = ch1;
		b2 = ch2;

		return (b2 << 8) + b1;
	}

	/**
	 * Indicates that an attempt to read past the end of an InputStream failed.
	 *
	 */
	public static final class BufferUnderrunException extends IOException {

		/**
		 * Required for Serializable.
		 */
		private static final long serialVersionUID = 8736973884877006145L;

		/**
		 * Constructs a default BufferUnderrunException object.
		 */
		public BufferUnderrunException() {
			// Extends IOException, so existing IOException handlers also catch an underrun.
			super("buffer underrun");
		}

	}
}
