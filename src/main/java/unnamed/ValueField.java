package unnamed;

/**
 * A header field: its name, its (unfolded) body and the raw text it was read from.
 */
public class ValueField {

    public final String name;
    public final String body;
    public final String raw;

    public ValueField(String name, String body, String raw) {
        this.name = name;
        this.body = body;
        this.raw = raw;
    }

    public String getName() {
        return name;
    }

    public String getBody() {
        return body;
    }

    public String getRaw() {
        return raw;
    }

    @Override
    public String toString() {
        return name + ": " + body;
    }
}
