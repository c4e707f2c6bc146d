package unnamed;

/**
 * Basic interface representing marker for the Lockables
 * that refer to encrypting key data
 * 
 *
 */
public interface KeyDataHolder extends CriticalMessage{
	
	/**
	 * Key spec, raw key bytes and lock state are each read and set separately.
	 */
	public RefreshMode getKeySpec();
	public void setKeySpec(RefreshMode keySpec);
	public byte[] getKey();
	public void setKey(byte[] key);
	public void setLocked(boolean lock);
	public boolean isLocked();

}
