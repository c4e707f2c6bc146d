/*
 * Builds a compare request through chained setters that each store one part and return this.
 * setName sets the entry, setDisplayName the attribute, and setNote or setPhoto the asserted
 * value; toString reports all three.
 */
package unnamed;

/**
 * A compare request: the entry, the attribute and the value asserted for it.
 */
public class DefaultContactBuilder extends AbstractMessage implements ContactBuilder
{
    public AttributeType name;
    public String attributeId;
    public ValueHolder2<?> assertionValue;

    public DefaultContactBuilder()
    {
        // The message id is -1 until withFlags sets it.
        super( -1, ChronologyType.COMPARE_REQUEST );
    }

    @Override
    public ContactBuilder setName( AttributeType name )
    {
        this.name = name;
        return this;
    }

    @Override
    public AttributeType getName()
    {
        return name;
    }

    @Override
    public ContactBuilder withFlags( int messageId )
    {
        super.withFlags( messageId );
        return this;
    }

    /**
     * Sets the attribute compared.
     */
    @Override
    public ContactBuilder setDisplayName( String attributeId )
    {
        this.attributeId = attributeId;
        return this;
    }

    @Override
    public String getDisplayName()
    {
        return attributeId;
    }

    /**
     * Asserts a string value.
     */
    @Override
    public ContactBuilder setNote( String value )
    {
        // Both value setters write this one field, so whichever runs last decides whether a string
        // or a binary value is asserted.
        assertionValue = new CachedStringValue( value );
        return this;
    }

    /**
     * Asserts a binary value.
     */
    @Override
    public ContactBuilder setPhoto( byte[] value )
    {
        assertionValue = new RawValue( value );
        return this;
    }

    @Override
    public ValueHolder2<?> getData()
    {
        return assertionValue;
    }

    @Override
    public String toString()
    {
        // Lists the entry, attribute and value, then lets appendControls add the request's
        // controls.
        return appendControls( "    Compare request\n        Entry : '" + name + "'\n        Attribute description : '"
            + attributeId + "'\n        Attribute value : '" + assertionValue + "'\n" );
    }
}
