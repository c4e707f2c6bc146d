package unnamed;

/**
 * <p>Defines the RDATE property.</p>
 */
public class RDateProperty extends PropertyBase
{
    private static final long serialVersionUID = -3320381650013860193L;

    /**
     * Stores the periods held by this property.
     */
    public AddressSet periods = new AddressSet(false, true);

    /**
     * <p>Creates an RDATE property.</p>
     *
     */
    public RDateProperty()
    {
        super("RDATE", DateDefaults.getInstance());
    }

    /**
     * Returns the formatted periods when any are held, otherwise the default value.
     */
    @Override
    public final String getValue()
    {
        // Periods are used when the set holds entries or is writable. An empty read-only set falls
        // back to the base value.
        if (periods != null && (!periods.isEmpty() || !periods.isReadOnly()))
            return ValueFormatter.format(getPeriods());

        return super.getValue();
    }

    /**
     * Reads the value as periods when the VALUE parameter is {@link ValueTypes#PERIOD},
     * otherwise uses the default handling.
     * @param value the new value
     */
    @Override
    public final void setValue(String value)
    {
        // Only a VALUE parameter equal to PERIOD replaces periods with a newly parsed set.
        // Otherwise the current periods are kept and the base class takes the string.
        if (ValueTypes.PERIOD.equals(getParameter("VALUE")))
            periods = new AddressSet(value);
        else
            super.setValue(value);
    }

    /**
     * Passes the sink to the periods when any are held, otherwise to the default handling.
     * @param sink the sink to apply
     */
    @Override
    public final void applyParameters(ParameterSink sink)
    {
        // Uses the same condition as getValue, so the value and its parameters come from the same
        // source.
        if (periods != null && (!periods.isEmpty() || !periods.isReadOnly()))
            periods.setParent(sink);
        else
            super.applyParameters(sink);
    }

    /**
     * <p>Gets the periods held by this property.</p>
     * @return the periods
     */
    public final AddressSet getPeriods()
    {
        return periods;
    }
}
