package unnamed;

/**
 * The sort response control (RFC 2891): the result of the sort and the attribute it failed on.
 */
public class AttributeTypeSpec extends BasicControl
{
    public static final String OID = "1.2.840.113556.1.4.474";

    public int result;
    public String name;

    public AttributeTypeSpec()
    {
        super( OID );
    }

    public int getResult()
    {
        return result;
    }

    public void setResult( int result )
    {
        this.result = result;
    }

    /**
     * @return the attribute the sort failed on, null when none is named
     */
    public String getName()
    {
        return name;
    }

    public void setName( String name )
    {
        this.name = name;
    }
}
