/*
 * Pairs a struct's FieldDescriptor metadata with its field list; getFields returns the final list
 * itself, so callers fill it in place.
 */
package unnamed;

import java.util.ArrayList;

public class StructDefinition {
    private FieldDescriptor metadata = new FieldDescriptor();
    private final ArrayList<FieldDefinition> fields = new ArrayList<FieldDefinition>();

    public FieldDescriptor getMetadata() {
        return metadata;
    }

    public void setMetadata(FieldDescriptor metadata) {
        this.metadata = metadata;
    }

    public ArrayList<FieldDefinition> getFields() {
        return fields;
    }
}
