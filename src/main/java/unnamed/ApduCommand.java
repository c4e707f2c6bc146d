package unnamed;

import java.util.Arrays;

/**
 * Representation of an APDU command.
 */
public class ApduCommand {
	
	public final byte cla;
	
	public final byte ins;
	
	public final byte p1;
	
	public final byte p2;
	
	public final byte[] data;
	
	/**
	 * Stored as given, with no range check.
	 */
	public final int le; // may be out of (unsigned) byte range
	
	/**
	 * Accepts -128 to 255, so signed and unsigned notations both work; 0xA4 and -92 give the same
	 * byte.
	 */
	public static byte toByteChecked(int value, String name) {
		if (value > 0xff || value < -0x80) {
			throw new IllegalArgumentException(
					"Invalid value for " + name + ", must fit in a byte");
		}
		return (byte) value;
	}
	
	/**
	 * Constructs an `ApduCommand` with the given parameters
	 * 
	 * @param cla CLA parameter
	 * @param ins INS parameter
	 * @param p1 P1 parameter
	 * @param p2 P2 parameter
	 */
	public ApduCommand(final int cla, final int ins, final int p1, final int p2, final byte[] data) {
		this(cla, ins, p1, p2, data, 0);
	}
	
	/**
	 * Constructs an `ApduCommand` with the given parameters
	 * 
	 * @param cla CLA parameter
	 * @param ins INS parameter
	 * @param p1 P1 parameter
	 * @param p2 P2 parameter
	 * @param le Le parameter
	 */
	public ApduCommand(final int cla, final int ins, final int p1, final int p2, final byte[] data, final int le) {
		this(	toByteChecked(cla, "CLA"),
				toByteChecked(ins, "INS"),
				toByteChecked(p1, "P1"),
				toByteChecked(p2, "P2"),
				data, le);
	}
	
	/**
	 * Constructs an `ApduCommand` with the given parameters
	 * 
	 * @param cla CLA parameter
	 * @param ins INS parameter
	 * @param p1 P1 parameter
	 * @param p2 P2 parameter
	 * @param le Le parameter
	 */
	public ApduCommand(final byte cla, final byte ins, final byte p1, final byte p2, final byte[] data, final int le) {
		this.cla = cla;
		this.ins = ins;
		this.p1 = p1;
		this.p2 = p2;
		// Null data becomes an empty array, so getData never returns null. A non-null array is
		// kept as passed.
		this.data = data != null ? data : new byte[0];
		this.le = le;
	}
	
	/**
	 * @return Value of the CLA parameter
	 */
	public byte getCla() {
		return cla;
	}
	
	/**
	 * @return Array with command data passed from constructor
	 */
	public byte[] getData() {
		// Returns a copy, so callers cannot change the stored data.
		return Arrays.copyOf(data, data.length);
	}
	
	/**
	 * @return Value of the INS parameter
	 */
	public byte getIns() {
		return ins;
	}
	
	/**
	 * @return Value of the Le parameter
	 */
	public int getLe() {
		return le;
	}
	
	/**
	 * @return Value of the P1 parameter
	 */
	public byte getP1() {
		return p1;
	}
	
	/**
	 * @return Value of the P2 parameter
	 */
	public byte getP2() {
		return p2;
	}

}
