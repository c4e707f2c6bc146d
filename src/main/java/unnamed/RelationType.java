/*
 * Defines a RELTYPE parameter whose value is formatted when it is constructed, with shared PARENT,
 * CHILD and SIBLING constants.
 */
package unnamed;

public class RelationType extends Parameter
{
    private static final long serialVersionUID = 5346030888832899016L;

    public static final RelationType PARENT = new RelationType( "PARENT" );
    public static final RelationType CHILD = new RelationType( "CHILD" );
    public static final RelationType SIBLING = new RelationType( "SIBLING" );

    public String value;

    public RelationType(String val) {

        super( "RELTYPE", ParameterFactory.getFactory() );
        value = ValueFormatter.format( val );

    };

    @Override
    public final String getValue() {

        // Returns the formatted text, not the raw constructor argument.
        return value;

    }

}
