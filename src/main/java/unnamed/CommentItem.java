/*
 * A named attribute fixed to the name COMMENT, built with DateDefaults.getInstance(), that holds
 * one mutable string value behind final accessors.
 */
package unnamed;

public class CommentItem extends NamedAttribute implements NameValueHolder{

    private static final long serialVersionUID = 7519125697719626308L;
    public String value;

    public CommentItem()
    {
        super( "COMMENT", DateDefaults.getInstance() ); //$NON-NLS-1$
    }

    @Override
    public final String getValue()
    {
        return value;
    }

    @Override
    public final void setValue( String value )
    {
        this.value = value;
    }
}
