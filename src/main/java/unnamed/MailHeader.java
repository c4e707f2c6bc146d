package unnamed;

/**
 * One header field of a MIME part: its name and its (unfolded) value.
 */
public class MailHeader {

    public final String name;
    public final String value;

    public MailHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
