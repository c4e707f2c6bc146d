/*
 * Looks strings up in two public maps, primary and fallback; a missing key, or one mapped to null,
 * returns the caller's default.
 */
package unnamed;

import java.util.Map;

public abstract class FallbackStringLookup
	implements StringProvider
{
	@Override
	public String lookupPrimary(String p, String defaultValue)
	{
		String s = primaryStrings.get(p);
		return (s != null ? s : defaultValue);
	}

	@Override
	public String lookupFallback(String p, String defaultValue)
	{
		String s = fallbackStrings.get(p);
		return (s != null ? s : defaultValue);
	}
	public Map<String, String> primaryStrings;
	public Map<String, String> fallbackStrings;
}
