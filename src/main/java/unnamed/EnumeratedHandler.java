package unnamed;

/**
 * Stores the sort result of a sort response; the attribute type after it is optional.
 */
public class EnumeratedHandler extends ActionHandler<AttributeTypeContext>
{
    public EnumeratedHandler()
    {
        super( "Store the sort result" );
    }

    @Override
    public void handle( int value, AttributeTypeContext context )
    {
        context.getSpec().setResult( value );
        context.setEndAllowed( true );
    }
}
