/*
 * Describes one field by its FieldDescriptor, its short id and its TypeDefinition. The descriptor
 * can be replaced, while the type object is fixed at construction and only changed through its own
 * methods.
 */
package unnamed;

public class FieldDefinition {
    private FieldDescriptor metadata = new FieldDescriptor();
    private short id;
    private final TypeDefinition type = new TypeDefinition();

    public FieldDescriptor getMetadata() {
        return metadata;
    }

    public void setMetadata(FieldDescriptor metadata) {
        this.metadata = metadata;
    }

    public short getId() {
        return id;
    }

    public void setId(short id) {
        this.id = id;
    }

    public TypeDefinition getType() {
        return type;
    }
}
