/*
 * Holds one event record (id, timestamp, type, event type, a string extension map, a record type
 * and a map of nested structs) and moves it to and from a field-tagged binary protocol. read
 * brackets readFields, which takes either a tagged path that dispatches on field ids or an
 * untagged path that reads fields in a fixed order. write hands the same fields, in ascending id
 * order, to writeFields, first sending them to a first-pass writer when there is one.
 * EventRecordFields supplies per-field descriptors whose defaults decide which fields may be
 * written as omitted, plus a schema built once at class load.
 */
package unnamed;

import java.io.EOFException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EventRecord implements Reflectable, Serializer {
    /**
     * Reset runs first so that extension is a non-null map before any read or write, since
     * readStringMap and writeFields use it without a null check.
     */
    public EventRecord() {
        initDefaults();
    }

    public final String getEventType() {
        return eventType;
    }

    public final HashMap<String, String> getExtension() {
        return extension;
    }

    public final String getId() {
        return id;
    }

    public final HashMap<String, StructValue> getPiiExtensions() {
        return piiExtensions;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final String getType() {
        return type;
    }

    /**
     * Sets every field to its default: null strings, timestamp 0, recordType NotSet, an empty
     * extension map and a null piiExtensions.
     */
    public void initDefaults() {
        resetFields("Record", "Record");
    }

    /**
     * Reads a string-to-string map into extension: after checking that the declared type is a map,
     * it takes the size and the key and value types from the container header and reads that many
     * pairs. Entries are added to the existing map, so a repeated key keeps the last value, and a
     * record that was not reset beforehand ends up with old and new entries merged.
     */
    public final void readStringMap(ProtocolReader reader, BinaryType type)
        throws EOFException
    {
        ScalarReader.checkType(type, BinaryType.BT_MAP);

        ProtocolReader.MapTag header = reader.readMapContainerBegin();

        for (int j = 0; j < header.size; j++) {
            String key = ScalarReader.readString(reader, header.keyType);
            String value = ScalarReader.readString(reader, header.valueType);
            extension.put(key, value);
        }

        reader.readContainerEnd();
    }

    /**
     * Reads the PIIExtensions map: the field must be a map whose value type is a struct, which is
     * checked before any entry is read, and each entry is a string key followed by a nested
     * struct. piiExtensions is created only here, and only when still null, so a map that is
     * present but empty comes back as an empty map rather than null.
     */
    public final void readStructMap(ProtocolReader reader, BinaryType type)
        throws EOFException
    {
        ProtocolReader.MapTag type2;
        StructValue struct;
        int i;
        String key;

        ScalarReader.checkType(type, BinaryType.BT_MAP);

        if (piiExtensions == null) {
            piiExtensions = new HashMap<String, StructValue>();
        }

        type2 = reader.readMapContainerBegin();
        ScalarReader.checkType(type2.valueType, BinaryType.BT_STRUCT);

        for (i = 0; i < type2.size; i++) {
            struct = new StructValue();
            key = ScalarReader.readString(reader, type2.keyType);
            struct.readNested(reader);
            piiExtensions.put(key, struct);
        }

        reader.readContainerEnd();
    }

    @Override
    public void read(ProtocolReader reader) throws EOFException {
        reader.readBegin();
        readFields(reader);
        reader.readEnd();
    }

    /**
     * Readers with the TAGGED capability go through readFieldsTagged and others through
     * readFieldsUntagged; when the tagged read reports that it stopped at a base-struct marker,
     * the reader is then passed to ScalarReader.parseMessage.
     */
    public void readFields(ProtocolReader reader)
        throws EOFException
    {
        if (!reader.hasCapability(StreamFeature.TAGGED)) {
            readFieldsUntagged(reader, false);
        } else {
            boolean flag = readFieldsTagged(reader, false);

            if (flag) {
                ScalarReader.parseMessage(reader);
            }
        }
    }

    /**
     * Loops over field headers until a stop or stop-base marker, storing each known id into its
     * field: 1 id, 3 timestamp, 5 type, 6 eventType, 13 extension, 24 recordType, 30
     * piiExtensions. Fields may arrive in any order, and a repeated scalar id overwrites the
     * earlier value. Returns true only when the loop ended on BT_STOP_BASE.
     */
    public boolean readFieldsTagged(ProtocolReader reader,
        boolean flag)
        throws EOFException
    {
        boolean flag2;
        reader.readStructBegin(flag);

        ProtocolReader.FieldTag fieldHeader;

        while (true) {
            fieldHeader = reader.readFieldBegin();

            if ((fieldHeader.type == BinaryType.BT_STOP) ||
                    (fieldHeader.type == BinaryType.BT_STOP_BASE)) {
                break;
            }

            switch (fieldHeader.id) {
            case 1:
                id = ScalarReader.readString(reader,
                        fieldHeader.type);

                break;

            case 30:
                readStructMap(reader, fieldHeader.type);

                break;

            case 24:
                // The record type travels as an int32 and is mapped back through
                // RecordType.fromValue.
                recordType = RecordType.fromValue(ScalarReader.readInt32(reader,
                            fieldHeader.type));

                break;

            case 13:
                readStringMap(reader, fieldHeader.type);

                break;

            case 5:
                type = ScalarReader.readString(reader,
                        fieldHeader.type);

                break;

            case 3:
                timestamp = ScalarReader.readInt64(reader,
                        fieldHeader.type);

                break;

            case 6:
                eventType = ScalarReader.readString(reader,
                        fieldHeader.type);

                break;

            default:
                // Unknown ids are skipped by their wire type, which consumes the payload so that
                // the next field header is read from the right position.
                reader.skip(fieldHeader.type);
                break;
            }

            // Runs for handled and skipped fields alike, so each field's begin and end stay
            // paired.
            reader.readFieldEnd();
        }

        // true when reading stopped at the end of a base struct
        flag2 = fieldHeader.type == BinaryType.BT_STOP_BASE;

        reader.readStructEnd();

        return flag2;
    }

    public void readFieldsUntagged(ProtocolReader reader,
        boolean flag)
        throws EOFException
    {
        // Without field ids, fields must be read in exactly the order writeFields emits them: id,
        // timestamp, type, eventType, extension, recordType, piiExtensions. When the reader can
        // omit fields, each one is preceded by an omitted marker, and an omitted field keeps its
        // current value; without that capability every field is read unconditionally.
        boolean flag2 = reader.hasCapability(StreamFeature.CAN_OMIT_FIELDS);
        reader.readStructBegin(flag);

        // Because of short-circuit evaluation, readFieldOmitted consumes a marker only when the
        // capability is present.
        if (!flag2 || !reader.readFieldOmitted()) {
            id = reader.readString();
        }

        if (!flag2 || !reader.readFieldOmitted()) {
            timestamp = reader.readInt64();
        }

        if (!flag2 || !reader.readFieldOmitted()) {
            type = reader.readString();
        }

        if (!flag2 || !reader.readFieldOmitted()) {
            eventType = reader.readString();
        }

        if (!flag2 || !reader.readFieldOmitted()) {
            // BT_MAP is passed so that the type check in readStringMap succeeds; the actual size
            // and element types still come from the map header in the stream.
            readStringMap(reader, BinaryType.BT_MAP);
        }

        if (!flag2 || !reader.readFieldOmitted()) {
            recordType = RecordType.fromValue(reader.readInt32());
        }

        if (!flag2 || !reader.readFieldOmitted()) {
            readStructMap(reader, BinaryType.BT_MAP);
        }

        reader.readStructEnd();
    }

    /**
     * Clearing the extension map instead of replacing it means that a map handed in through
     * setExtension is emptied too, because the record holds that same reference.
     */
    public void resetFields(String propertyName,
        String structName)
    {
        id = null;
        timestamp = 0L;
        type = null;
        eventType = null;

        if (extension == null) {
            extension = new HashMap<String, String>();
        } else {
            extension.clear();
        }

        recordType = RecordType.NotSet;
        // Set to null rather than an empty map, so that writeFields writes this field as omitted
        // when the writer supports omission.
        piiExtensions = null;
    }

    public final void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public final void setExtension(HashMap<String, String> extension) {
        this.extension = extension;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setPiiExtensions(HashMap<String, StructValue> piiExtensions) {
        this.piiExtensions = piiExtensions;
    }

    public final void setRecordType(RecordType recordType) {
        this.recordType = recordType;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final void setType(String type) {
        this.type = type;
    }

    /**
     * Writes fields in ascending id order 1, 3, 5, 6, 13, 24, 30, which is the order
     * readFieldsUntagged relies on. If the writer can omit fields, a field at its default becomes
     * an omitted marker: strings when null, timestamp and recordType when equal to their
     * descriptor's default, extension when empty and piiExtensions when null. Otherwise every
     * field is written in full.
     */
    public void writeFields(AbstractValueWriter writer, boolean flag) {
        FieldDescriptor smalldescriptor;
        boolean flag2 = writer.hasCapability(StreamFeature.CAN_OMIT_FIELDS);
        writer.writeStructBegin(EventRecordFields.metadata, flag);

        if (flag2 && (id == null)) {
            writer.writeFieldOmitted(BinaryType.BT_STRING, 1, EventRecordFields.getIdDescriptor());
        } else {
            smalldescriptor = EventRecordFields.getIdDescriptor();
            writer.writeFieldBegin(BinaryType.BT_STRING, 1, smalldescriptor);
            writer.writeString(id);
            writer.writeFieldEnd();
        }

        // For example, a timestamp of 0 equals the descriptor default of 0 and is written as
        // omitted, while a timestamp of 5 is written as an int64.
        if (flag2 && (timestamp == EventRecordFields.getTimestampDescriptor().getDefaultValue().getIntValue())) {
            writer.writeFieldOmitted(BinaryType.BT_INT64, 3,
                EventRecordFields.getTimestampDescriptor());
        } else {
            smalldescriptor = EventRecordFields.getTimestampDescriptor();
            writer.writeFieldBegin(BinaryType.BT_INT64, 3, smalldescriptor);
            writer.writeInt64(timestamp);
            writer.writeFieldEnd();
        }

        if (flag2 && (type == null)) {
            writer.writeFieldOmitted(BinaryType.BT_STRING, 5, EventRecordFields.getTypeDescriptor());
        } else {
            smalldescriptor = EventRecordFields.getTypeDescriptor();
            writer.writeFieldBegin(BinaryType.BT_STRING, 5, smalldescriptor);
            writer.writeString(type);
            writer.writeFieldEnd();
        }

        if (flag2 && (eventType == null)) {
            writer.writeFieldOmitted(BinaryType.BT_STRING, 6, EventRecordFields.getEventTypeDescriptor());
        } else {
            smalldescriptor = EventRecordFields.getEventTypeDescriptor();
            writer.writeFieldBegin(BinaryType.BT_STRING, 6, smalldescriptor);
            writer.writeString(eventType);
            writer.writeFieldEnd();
        }

        // An empty extension map counts as the default; extension must not be null here, because
        // size() is called on it whatever the capability.
        boolean flag3 = flag2 &&
            (extension.size() == 0);
        int i = extension.size();

        if (flag3) {
            writer.writeFieldOmitted(BinaryType.BT_MAP, 13,
                EventRecordFields.getExtensionDescriptor());
        } else {
            BinaryType smallbintype;
            BinaryType smallbintype2;
            FieldDescriptor smalldescriptor2 = EventRecordFields.getExtensionDescriptor();
            writer.writeFieldBegin(BinaryType.BT_MAP, 13, smalldescriptor2);
            i = extension.size();
            smallbintype = BinaryType.BT_STRING;
            smallbintype2 = BinaryType.BT_STRING;
            // The container header gives the entry count and the string key and value types before
            // the pairs follow, which is the layout readStringMap expects.
            writer.writeContainerBegin(i, smallbintype, smallbintype2);

            for (Iterator<Map.Entry<String, String>> iterator = extension.entrySet().iterator();
                    iterator.hasNext();) {
                Map.Entry<String, String> kvpair = iterator.next();
                String key = kvpair.getKey();
                String value = kvpair.getValue();
                writer.writeString(key);
                writer.writeString(value);
            }

            writer.writeContainerEnd();
            writer.writeFieldEnd();
        }

        // recordType must be non-null because getValue is called on it; a value of NotSet is
        // written as omitted when the writer can omit fields.
        if (flag2 && (recordType.getValue() == EventRecordFields.getRecordTypeDescriptor().getDefaultValue().getIntValue())) {
            writer.writeFieldOmitted(BinaryType.BT_INT32, 24,
                EventRecordFields.getRecordTypeDescriptor());
        } else {
            smalldescriptor = EventRecordFields.getRecordTypeDescriptor();
            writer.writeFieldBegin(BinaryType.BT_INT32, 24, smalldescriptor);
            writer.writeInt32(recordType.getValue());
            writer.writeFieldEnd();
        }

        // Only null is omitted here. A non-null empty map is written with size 0, so null and
        // empty stay distinct on a round trip when the writer can omit fields.
        flag3 = flag2 &&
            (piiExtensions == null);

        if (piiExtensions != null) {
            i = piiExtensions.size();
        }

        if (flag3) {
            writer.writeFieldOmitted(BinaryType.BT_MAP, 30,
                EventRecordFields.getPiiExtensionsDescriptor());
        } else {
            BinaryType smallbintype3;
            BinaryType smallbintype4;
            FieldDescriptor smalldescriptor3 = EventRecordFields.getPiiExtensionsDescriptor();
            writer.writeFieldBegin(BinaryType.BT_MAP, 30, smalldescriptor3);
            // When the writer cannot omit fields and piiExtensions is null, a map header of size 0
            // is written and the loop runs over a fresh empty map, so a later read yields an empty
            // map instead of null.
            writer.writeContainerBegin(piiExtensions == null ? 0 : piiExtensions.size(),
                smallbintype3 = BinaryType.BT_STRING,
                smallbintype4 = BinaryType.BT_STRUCT);

            for (Iterator<Map.Entry<String, StructValue>> iterator1 =
                    (piiExtensions == null ? new HashMap<String, StructValue>() : piiExtensions)
                        .entrySet().iterator(); iterator1.hasNext();) {
                Map.Entry<String, StructValue> kvpair2 = iterator1.next();
                String key2 = kvpair2.getKey();
                StructValue struct = kvpair2.getValue();
                writer.writeString(key2);
                // Each value follows its key as a nested struct, the shape that readStructMap
                // reads back with readNested.
                struct.writeNested(writer, false);
            }

            writer.writeContainerEnd();
            writer.writeFieldEnd();
        }

        // The end call gets the same flag that was passed to writeStructBegin.
        writer.writeStructEnd(flag);
    }

    @Override
    public void write(AbstractValueWriter writer) {
        // When the writer supplies a first-pass writer, all fields go to it first and then to the
        // writer itself, both at top level with flag false; otherwise they are written once.
        writer.writeBegin();

        AbstractValueWriter valuewriter2 = writer.getFirstPassWriter();

        if (valuewriter2 != null) {
            writeFields(valuewriter2, false);
            writeFields(writer, false);
        } else {
            writeFields(writer, false);
        }

        writer.writeEnd();
    }

    @Override
    public Serializer clone() {
        return null;
    }

    public String id;
    public long timestamp;
    public String type;
    public String eventType;
    /**
     * Non-null after resetFields unless it is replaced through setExtension; writeFields and
     * readStringMap use it without a null check.
     */
    public HashMap<String, String> extension;
    public RecordType recordType;
    /**
     * Null means absent; readStructMap creates the map when it is first needed.
     */
    public HashMap<String, StructValue> piiExtensions;

    /**
     * Static descriptors for each field, their defaults, and the schema definition built from
     * them.
     */
    public static class EventRecordFields {
        public static FieldDescriptor getIdDescriptor() {
            return idDescriptor;
        }

        public static FieldDescriptor getTimestampDescriptor() {
            return timestampDescriptor;
        }

        public static FieldDescriptor getTypeDescriptor() {
            return typeDescriptor;
        }

        public static FieldDescriptor getEventTypeDescriptor() {
            return eventTypeDescriptor;
        }

        public static FieldDescriptor getExtensionDescriptor() {
            return extensionDescriptor;
        }

        public static FieldDescriptor getRecordTypeDescriptor() {
            return recordTypeDescriptor;
        }

        public static FieldDescriptor getPiiExtensionsDescriptor() {
            return piiExtensionsDescriptor;
        }

        /**
         * Wraps this record's struct as a struct type definition and registers the struct in
         * schemaDef if it is not there yet.
         */
        public static TypeDefinition buildSchemaDef(SchemaDefinition schemaDef) {
            TypeDefinition typedef = new TypeDefinition();
            typedef.setId(BinaryType.BT_STRUCT);
            typedef.setStructDef(addMetadataField(schemaDef));

            return typedef;
        }

        /**
         * Looks for a struct in schemaDef whose metadata is this class's metadata object, compared
         * by reference, and returns its index, so the struct is registered only once. Otherwise it
         * appends a struct definition with the seven fields and returns the loop counter, which
         * equals the new struct's index. For example, with two unrelated structs present the loop
         * ends at 2, the new struct is added at index 2, and 2 is returned.
         */
        public static short addMetadataField(SchemaDefinition schemaDef) {
            short i;
            for (i = 0; i < schemaDef.getStructs().size(); i++) {
                if (schemaDef.getStructs().get(i).getMetadata() == metadata) {
                    return i;
                }
            }

            StructDefinition max = new StructDefinition();
            schemaDef.getStructs().add(max);
            max.setMetadata(metadata);

            FieldDefinition mindef = new FieldDefinition();
            mindef.setId((short) (1));
            mindef.setMetadata(idDescriptor);
            mindef.getType().setId(BinaryType.BT_STRING);
            max.getFields().add(mindef);

            mindef = new FieldDefinition();
            mindef.setId((short) (3));
            mindef.setMetadata(timestampDescriptor);
            mindef.getType().setId(BinaryType.BT_INT64);
            max.getFields().add(mindef);

            mindef = new FieldDefinition();
            mindef.setId((short) (5));
            mindef.setMetadata(typeDescriptor);
            mindef.getType().setId(BinaryType.BT_STRING);
            max.getFields().add(mindef);

            mindef = new FieldDefinition();
            mindef.setId((short) (6));
            mindef.setMetadata(eventTypeDescriptor);
            mindef.getType().setId(BinaryType.BT_STRING);
            max.getFields().add(mindef);

            mindef = new FieldDefinition();
            mindef.setId((short) (13));
            mindef.setMetadata(extensionDescriptor);
            mindef.getType().setId(BinaryType.BT_MAP);
            mindef.getType().setKey(new TypeDefinition());
            mindef.getType().setElement(new TypeDefinition());
            mindef.getType().getKey().setId(BinaryType.BT_STRING);
            mindef.getType().getElement().setId(BinaryType.BT_STRING);
            max.getFields().add(mindef);

            mindef = new FieldDefinition();
            mindef.setId((short) (24));
            mindef.setMetadata(recordTypeDescriptor);
            mindef.getType().setId(BinaryType.BT_INT32);
            max.getFields().add(mindef);

            mindef = new FieldDefinition();
            mindef.setId((short) (30));
            mindef.setMetadata(piiExtensionsDescriptor);
            mindef.getType().setId(BinaryType.BT_MAP);
            mindef.getType().setKey(new TypeDefinition());
            mindef.getType().setElement(new TypeDefinition());
            mindef.getType().getKey().setId(BinaryType.BT_STRING);
            // The element type comes from StructValue's own schema builder, which may append more
            // structs to schemaDef; this struct was already appended, so the index returned below
            // is unaffected.
            mindef.getType().setElement(StructValue.StructValueFields.buildSchemaDef(schemaDef));
            max.getFields().add(mindef);

            return i;
        }

        public static final FieldDescriptor metadata;

        static {
            metadata = new FieldDescriptor();
            metadata.setName("Record");
            metadata.setQualifiedName("Record");
        }

        public static final FieldDescriptor idDescriptor;

        static {
            idDescriptor = new FieldDescriptor();
            idDescriptor.setName("Id");
            // Id, Type, EventType and PIIExtensions are marked as having no default, whereas
            // Timestamp and RecordType carry the defaults that writeFields compares against.
            idDescriptor.getDefaultValue().setNoDefault(true);
        }

        public static final FieldDescriptor timestampDescriptor;

        static {
            timestampDescriptor = new FieldDescriptor();
            timestampDescriptor.setName("Timestamp");
            timestampDescriptor.getDefaultValue().setIntValue(0L);
        }

        public static final FieldDescriptor typeDescriptor;

        static {
            typeDescriptor = new FieldDescriptor();
            typeDescriptor.setName("Type");
            typeDescriptor.getDefaultValue().setNoDefault(true);
        }

        public static final FieldDescriptor eventTypeDescriptor;

        static {
            eventTypeDescriptor = new FieldDescriptor();
            eventTypeDescriptor.setName("EventType");
            eventTypeDescriptor.getDefaultValue().setNoDefault(true);
        }

        public static final FieldDescriptor extensionDescriptor;

        static {
            extensionDescriptor = new FieldDescriptor();
            extensionDescriptor.setName("Extension");
        }

        public static final FieldDescriptor recordTypeDescriptor;

        static {
            recordTypeDescriptor = new FieldDescriptor();
            recordTypeDescriptor.setName("RecordType");
            // The default is the int value of NotSet, the same value resetFields assigns, so a
            // freshly reset record omits this field when written to a writer that can omit fields.
            recordTypeDescriptor.getDefaultValue().setIntValue(RecordType.NotSet.getValue());
        }

        public static final FieldDescriptor piiExtensionsDescriptor;

        static {
            piiExtensionsDescriptor = new FieldDescriptor();
            piiExtensionsDescriptor.setName("PIIExtensions");
            piiExtensionsDescriptor.getDefaultValue().setNoDefault(true);
        }

        public static final SchemaDefinition schemaDef;

        static {
            schemaDef = new SchemaDefinition();
            // Static initializers run in textual order, so every descriptor above is set before
            // this schema is built; moving this block above them would register null descriptors.
            schemaDef.setRoot(buildSchemaDef(schemaDef));
        }
    }
}
