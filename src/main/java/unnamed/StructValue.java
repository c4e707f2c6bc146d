package unnamed;

import java.io.EOFException;

/**
 * A struct value with no declared fields. Reading skips whatever fields the writer put in it;
 * writing puts an empty struct.
 */
public class StructValue {

    public void readNested(ProtocolReader reader) throws EOFException {
        ScalarReader.parseMessage(reader);
    }

    public void writeNested(AbstractValueWriter writer, boolean isBase) {
        writer.writeStructBegin(StructValueFields.metadata, isBase);
        writer.writeStructEnd(isBase);
    }

    public static class StructValueFields {
        public static final FieldDescriptor metadata;

        static {
            metadata = new FieldDescriptor();
            metadata.setName("StructValue");
            metadata.setQualifiedName("StructValue");
        }

        /**
         * Adds the struct to schemaDef once, matched by its metadata, and returns a type pointing at
         * its index.
         */
        public static TypeDefinition buildSchemaDef(SchemaDefinition schemaDef) {
            TypeDefinition typedef = new TypeDefinition();
            typedef.setId(BinaryType.BT_STRUCT);
            short i;
            for (i = 0; i < schemaDef.getStructs().size(); i++) {
                if (schemaDef.getStructs().get(i).getMetadata() == metadata) {
                    break;
                }
            }
            if (i == schemaDef.getStructs().size()) {
                StructDefinition def = new StructDefinition();
                def.setMetadata(metadata);
                schemaDef.getStructs().add(def);
            }
            typedef.setStructDef(i);
            return typedef;
        }
    }
}
