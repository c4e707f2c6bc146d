/*
 * Models the ENCODING parameter and offers five shared constants for common encodings. Other
 * strings can still be wrapped with the public constructor, which runs the value through
 * ValueFormatter.format once; getValue returns that stored result.
 */
package unnamed;

/**
 * This class models the property parameter 'ENCODING'.
 *
 */
public class Encoding extends Parameter {

    private static final long serialVersionUID = 7536336461076399077L;
    public static final Encoding SEVEN_BIT = new Encoding("7BIT");  
    public static final Encoding EIGHT_BIT = new Encoding("8BIT");
    public static final Encoding BINARY = new Encoding("BINARY");
    public static final Encoding QUOTED_PRINTABLE = new Encoding("QUOTED-PRINTABLE");
    public static final Encoding BASE64 = new Encoding("BASE64");

    public String value;

    public Encoding(String inputValue) {
        super("ENCODING", ParameterFactory.getFactory());
        this.value = ValueFormatter.format(inputValue);
    }

    @Override
    public final String getValue() {
        return value;
    }
}
