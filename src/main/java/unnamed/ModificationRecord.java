package unnamed;

import java.io.Externalizable;

/**
 * One change of a modify request: an operation and the attribute it applies.
 */
public interface ModificationRecord extends Cloneable, Externalizable
{
    ModificationType getType();

    Dataset getAttribute();

    ModificationRecord clone();
}
