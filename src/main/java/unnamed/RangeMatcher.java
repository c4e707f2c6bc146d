package unnamed;

/**
 * Matcher that is capable of determining whether whole input sequence of
 * characters is within the defined range.
 */
public interface RangeMatcher {
	/**
	 * Determine whether whole {@code input} CharSequence of characters are within the defined
	 * range.
	 *
	 * @param input Character sequence to validate
	 * @param start Index of input, from wich validation should start
	 * @param end Index of input, to wich validation should end
	 * @return boolean indicating whether whole input is within the defined
	 * range
	 */
	boolean matches(CharSequence input, int start, int end);
}
