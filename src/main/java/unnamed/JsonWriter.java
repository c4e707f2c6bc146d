package unnamed;

/**
 * Writes JSON to the stream a JsonWriterFactory gave it: object starts and ends, field names,
 * and any value serialized whole.
 */
public abstract class JsonWriter {

    public abstract void beginObject();

    public abstract void writeName(String name);

    public abstract void writeValue(Object value);

    public abstract void endObject();

    public abstract void flush();
}
