/*
 * Identifiable, selectable element with flags and an attribute-type name.
 */
package unnamed;

public interface NamedElement extends Identifiable, Selectable{

    public NamedElement withFlags(int flags);

    public NamedElement withName(AttributeType name);

    public AttributeType getName();
}
