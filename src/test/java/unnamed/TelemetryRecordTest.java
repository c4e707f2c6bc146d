/*
 * Checks that DataPackageUtils writes an EventRecord to bytes and parses it back unchanged, leaves
 * out fields still at their defaults, and steps over fields the parser has no mapping for. It also
 * checks that the batch size limit for "pim" sits just under a fixed ceiling. Each test builds its
 * own input and shares no state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;

public class TelemetryRecordTest {

    @Test
    public void aRecordIsWrittenAndReadBack() throws Exception {
        EventRecord record = new EventRecord();
        record.setId("3f2a-01");
        record.setTimestamp(1700000000123L);
        record.setType("custom");
        record.setEventType("mail.open");
        record.getExtension().put("folder", "Inbox");
        HashMap<String, StructValue> pii = new HashMap<>();
        // An empty StructValue is enough: the test checks only that the map key survives the round
        // trip.
        pii.put("sender", new StructValue());
        record.setPiiExtensions(pii);
        record.setRecordType(RecordType.Event);

        EventRecord back = DataPackageUtils.parseDataRecord(DataPackageUtils.serializeRecord(record));

        assertEquals("3f2a-01", back.getId());
        assertEquals(1700000000123L, back.getTimestamp());
        assertEquals("custom", back.getType());
        assertEquals("mail.open", back.getEventType());
        assertEquals("Inbox", back.getExtension().get("folder"));
        assertEquals(RecordType.Event, back.recordType);
        assertTrue(back.getPiiExtensions().containsKey("sender"));
    }

    @Test
    public void fieldsAtTheirDefaultsAreOmittedAndReadBackAsDefaults() throws Exception {
        byte[] bytes = DataPackageUtils.serializeRecord(new EventRecord());

        // One byte means no field at all was written for a fresh record, so every getter below
        // must fall back to its default.
        assertEquals("only the end of the struct", 1, bytes.length);
        EventRecord back = DataPackageUtils.parseDataRecord(bytes);
        assertNull(back.getId());
        assertEquals(0L, back.getTimestamp());
        assertEquals(RecordType.NotSet, back.recordType);
        assertNull(back.getPiiExtensions());
    }

    @Test
    public void fieldsTheReaderDoesNotKnowAreSkipped() throws Exception {
        GrowableByteStream stream = new GrowableByteStream();
        AbstractValueWriter writer = StreamSources.fromStream(stream);
        // From the assertions, field ids 1 and 6 are read back as id and eventType.
        writer.writeFieldBegin(BinaryType.BT_STRING, 1, null);
        writer.writeString("known");
        // The parser must step over this whole two-element int64 list under an unmapped id, or
        // field 6 after it would be misread.
        writer.writeFieldBegin(BinaryType.BT_LIST, 40, null);
        writer.writeContainerBegin(2, BinaryType.BT_INT64);
        writer.writeInt64(-5L);
        writer.writeInt64(7L);
        writer.writeFieldBegin(BinaryType.BT_STRING, 6, null);
        writer.writeString("after");
        writer.writeStructEnd(false);

        EventRecord back = DataPackageUtils.parseDataRecord(stream.toByteArray());

        assertEquals("known", back.getId());
        assertEquals("after", back.getEventType());
    }

    @Test
    public void aBatchLeavesRoomForItsEnvelope() {
        long limit = DataPackageUtils.maxRecordBatchSize("pim");

        // The ceiling is 3145728 less 5120, that is 3140608, so the limit must lie strictly
        // between 3140408 and 3140608.
        assertTrue(limit < 3145728L - 5120L);
        assertTrue(limit > 3145728L - 5120L - 200L);
    }
}
