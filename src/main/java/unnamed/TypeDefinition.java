package unnamed;

/**
 * The type of a field in a schema: its wire type, the index of its struct in the schema's struct
 * list when it is a struct, and the key and element types of a container.
 */
public class TypeDefinition {
    private BinaryType id = BinaryType.BT_STRUCT;
    private short structDef;
    private TypeDefinition element;
    private TypeDefinition key;

    public BinaryType getId() {
        return id;
    }

    public void setId(BinaryType id) {
        this.id = id;
    }

    public short getStructDef() {
        return structDef;
    }

    public void setStructDef(short structDef) {
        this.structDef = structDef;
    }

    public TypeDefinition getElement() {
        return element;
    }

    public void setElement(TypeDefinition element) {
        this.element = element;
    }

    public TypeDefinition getKey() {
        return key;
    }

    public void setKey(TypeDefinition key) {
        this.key = key;
    }
}
