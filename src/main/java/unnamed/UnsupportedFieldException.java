package unnamed;

/**
 * Duration field that wraps another, supported duration field.
 */
public class UnsupportedFieldException
    extends FieldException
{
    /** Serialization version. */
    private static final long serialVersionUID = 8019982251647420015L;

    /** The wrapped duration field. */
    public final DurationField field;

    /**
     * Constructs a UnsupportedFieldException with field and duration field types.
     *
     * @param field
     *            the wrapped field, which must not be null and must be supported
     * @param durationFieldType
     *            the duration field type
     * @throws IllegalArgumentException
     *             if field is null or not supported
     */
    public UnsupportedFieldException( DurationField field, DurationFieldType durationFieldType )
    {
        // The parent must be built first, so the checks below run only after super receives
        // durationFieldType.
        super( durationFieldType );

        // A null or unsupported field is rejected here, so isExact and other callers can use the
        // field without further checks.
        if ( field == null )
        {
            throw new IllegalArgumentException( "The field must not be null" );
        }
        if ( !field.isSupported() )
        {
            throw new IllegalArgumentException( "The field must be supported" );
        }
        this.field = field;
    }


    /**
     * Delegates to the wrapped field.
     */
    @Override
    public boolean isExact()
    {
        return field.isPrecise();
    }


    /**
     * Gets the field.
     *
     * @return duration field
     */
    public final DurationField getField()
    {
        return field;
    }

}
