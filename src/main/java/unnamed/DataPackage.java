/*
 * Serializes a batch of records through a writer and rebuilds it through a reader. write emits
 * every field in id order, with the records as a list of structs that each EventRecord writes
 * itself. read loops over tagged fields in whatever order they arrive, dispatching on the id,
 * until a stop marker. The static metadata descriptor is passed to the struct and field begin
 * calls.
 */
package unnamed;

import java.io.EOFException;
import java.util.ArrayList;

/**
 * A batch of records sent together: field ids 1 source, 2 version, 3 id, 4 timestamp, 5 records.
 */
public class DataPackage implements Serializer {
    private String source;
    private int version;
    private String id;
    private long timestamp;
    /**
     * Starts as an empty list so write can take its size and read can append to it.
     */
    private ArrayList<EventRecord> records = new ArrayList<EventRecord>();

    public static final FieldDescriptor metadata;

    static {
        metadata = new FieldDescriptor();
        metadata.setName("DataPackage");
        metadata.setQualifiedName("DataPackage");
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public ArrayList<EventRecord> getRecords() {
        return records;
    }

    public void setRecords(ArrayList<EventRecord> records) {
        this.records = records;
    }

    @Override
    public void write(AbstractValueWriter writer) {
        writer.writeBegin();
        writer.writeStructBegin(metadata, false);
        writer.writeFieldBegin(BinaryType.BT_STRING, 1, metadata);
        writer.writeString(source);
        writer.writeFieldBegin(BinaryType.BT_INT32, 2, metadata);
        writer.writeInt32(version);
        writer.writeFieldBegin(BinaryType.BT_STRING, 3, metadata);
        writer.writeString(id);
        writer.writeFieldBegin(BinaryType.BT_INT64, 4, metadata);
        writer.writeInt64(timestamp);
        writer.writeFieldBegin(BinaryType.BT_LIST, 5, metadata);
        // The list header carries the count and the element type before any element, so a reader
        // knows how many structs follow.
        writer.writeContainerBegin(records.size(), BinaryType.BT_STRUCT);
        for (EventRecord record : records) {
            record.writeFields(writer, false);
        }
        writer.writeContainerEnd();
        writer.writeStructEnd(false);
        writer.writeEnd();
    }

    /**
     * Unknown fields are skipped; the records read are added to the list.
     */
    @Override
    public void read(ProtocolReader reader) throws EOFException {
        reader.readBegin();
        reader.readStructBegin(false);
        ProtocolReader.FieldTag field = reader.readFieldBegin();
        // Either stop type ends the struct. A field absent from the input keeps its earlier value:
        // with no field 2, version stays as it was, 0 on a new object.
        while (field.type != BinaryType.BT_STOP && field.type != BinaryType.BT_STOP_BASE) {
            switch (field.id) {
                case 1:
                    source = ScalarReader.readString(reader, field.type);
                    break;
                case 2:
                    version = ScalarReader.readInt32(reader, field.type);
                    break;
                case 3:
                    id = ScalarReader.readString(reader, field.type);
                    break;
                case 4:
                    timestamp = ScalarReader.readInt64(reader, field.type);
                    break;
                case 5:
                    // Reads as many records as the list header's size says. Reading twice into the
                    // same object leaves both sets of records in the list.
                    ProtocolReader.ListTag list = reader.readContainerBegin();
                    for (int i = 0; i < list.size; i++) {
                        EventRecord record = new EventRecord();
                        record.readFields(reader);
                        records.add(record);
                    }
                    reader.readContainerEnd();
                    break;
                default:
                    // Skipping by the field's type lets input that carries extra fields still be
                    // read.
                    reader.skip(field.type);
                    break;
            }
            // Each field is closed before the next tag is read, mirroring the begin and write
            // pairs on the writing side.
            reader.readFieldEnd();
            field = reader.readFieldBegin();
        }
        reader.readStructEnd();
        reader.readEnd();
    }
}
