package unnamed;

/**
 * The kind of a date-time field, by name.
 */
public final class FieldKind {

    public static final FieldKind YEAR = new FieldKind("year");

    public final String name;

    public FieldKind(String name) {
        this.name = name;
    }

    public static FieldKind year() {
        return YEAR;
    }

    @Override
    public String toString() {
        return name;
    }
}
