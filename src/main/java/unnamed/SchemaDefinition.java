package unnamed;

import java.util.ArrayList;

/**
 * The structs a schema uses, in the order they were added, and the type of its root struct.
 */
public class SchemaDefinition {
    private final ArrayList<StructDefinition> structs = new ArrayList<StructDefinition>();
    private TypeDefinition root = new TypeDefinition();

    public ArrayList<StructDefinition> getStructs() {
        return structs;
    }

    public TypeDefinition getRoot() {
        return root;
    }

    public void setRoot(TypeDefinition root) {
        this.root = root;
    }
}
