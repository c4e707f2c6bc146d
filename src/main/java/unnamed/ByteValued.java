package unnamed;

/** A host for byte[] content.
 * 
 * 
 */
public interface ByteValued extends CodecBase {
	/**
	 * Get the data value.
	 * 
	 * @return the data value.
	 */
	public abstract byte[] getData();

	/**
	 * Set the data value.
	 * 
	 * @param data
	 *            the data value to set.
	 */
	public abstract void setData(byte[] data);
}
