/*
 * Declares an empty subclass that adds nothing to its base.
 */
package unnamed;

public class ValueWrapper extends ValueBase {}
