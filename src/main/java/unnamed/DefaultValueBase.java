/*
 * Subclass of DefaultValueHolder that adds no fields, methods or constructors.
 */
package unnamed;

public class DefaultValueBase extends DefaultValueHolder {}
