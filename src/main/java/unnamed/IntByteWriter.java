/*
 * Writes an int as four big-endian bytes from byteNum; 0x01020304 gives 01 02 03 04.
 */
package unnamed;

public abstract class IntByteWriter {
	public static void writeIntBigEndian(int value, byte[] bytes, int byteNum) {
		bytes[byteNum] = (byte) (value >>> 24);
		bytes[byteNum + 1] = (byte) (value >>> 16);
		bytes[byteNum + 2] = (byte) (value >>> 8);
		bytes[byteNum + 3] = (byte) (value);
	}
}
