/*
 * Single-method contract for deciding whether a string matches.
 */
package unnamed;

public interface StringMatcher {
	public boolean matches(String str);
}
