/*
 * Reads objects one at a time from a DocumentProvider, keeping at most one read-ahead object in
 * pending so each method can inspect it before consuming it. The constructor consumes the first
 * object as an Asn1Integer header. readNext runs readTagged itself if that has not yet been
 * called.
 */
package unnamed;

import java.io.IOException;

public class ObjectStreamParser {
    public DocumentProvider input;
    public boolean reading;
    public Payload pending;
    public Asn1Integer header;

    public ObjectStreamParser(DocumentProvider reader) throws IOException {
        input = reader;
        header = Asn1Integer.fromObject(reader.readObject());
    }


    public SerializedBundle readItem() throws IOException {
        // Reuses an object read ahead by an earlier call instead of reading a new one.
        if (pending == null) {
            pending = input.readObject();
        }

        SerializedBundle ret = null;

        // A null object from the input gives a null result.
        Payload current = pending;
        if (current != null) {
            // If the pending object is not a DocumentProvider the cast throws before pending is
            // cleared, so it stays pending.
            DocumentProvider provider = (DocumentProvider) current;
            pending = null;
            ret = new SerializedBundle(provider);
        }

        return ret;
    }

    public TaggedInfo readTagged() throws IOException {
        reading = true;
        if (pending == null) {
            pending = input.readObject();
        }

        Payload current = pending;
        // Only an empty ChunkReader is consumed here; anything else stays pending and null is
        // returned.
        if (current instanceof ChunkReader) {
            ChunkReader rd = (ChunkReader) current;
            if (rd.size() == 0) {
                current = (DocumentProvider) ((ChunkReader) pending).readChunk(16, false);
                pending = null;
                return TaggedInfo.fromPrimitive(current.getPrimitive());
            }
        }

        return null;
    }

    public TaskResponseReader readNext() throws IOException {
        // reading is set at the start of readTagged and never reset, so the tagged step happens
        // only once.
        if (!reading) {
            readTagged();
        }

        if (pending == null) {
            pending = input.readObject();
        }

        TaskResponseReader ret = (TaskResponseReader) pending;
        pending = null;
        return ret;
    }

}
