/*
 * Content that writes one value as JSON to an output stream, optionally wrapped in an object under
 * a field name. With a name set, the output is an object whose single field holds the value;
 * without a name, the bare value is written.
 */
package unnamed;

import java.io.OutputStream;

public class NamedWritable extends AbstractContent {

    public final JsonWriterFactory serializer;
    public final Object value;
    public String name;

    public NamedWritable(final JsonWriterFactory serializer, final Object obj) {
        super(JsonContentType.DEFAULT);
        this.serializer = Checks2.checkNotNull(serializer);
        this.value = Checks2.checkNotNull(obj);
    }

    public NamedWritable setName(final String name) {
        // Returns this for chaining; leaving the name null keeps the value unwrapped.
        this.name = name;
        return this;
    }

    @Override
    public void writeTo(final OutputStream outputStream) {
        final JsonWriter writer = serializer.createWriter(outputStream, getCharset());

        // The start and end of the object are both guarded by the same name check, so they always
        // come as a pair.
        if (this.name != null) {
            writer.writeStartObject();
            writer.writeFieldName(this.name);
        }
        writer.writeValue(this.value);
        if (this.name != null) {
            writer.writeEndObject();
        }
        // The writer is flushed but not closed, so the output stream stays open for the caller.
        writer.flush();
    }
}
