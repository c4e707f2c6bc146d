/*
 * A Store whose entries can be set one key at a time, or cleared with reset.
 */
package unnamed;

public interface SettableStore extends Store
{
	@Override
	int hashCode();

	public void reset();

	public void putValue( String key, Object value );
}
