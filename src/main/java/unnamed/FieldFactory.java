package unnamed;

/**
 * Makes the field object of one kind of header from its name, body and raw text.
 */
public interface FieldFactory {

    ValueField parse(String name, String body, String raw);
}
