package unnamed;

/**
 * Two numbers a request carries.
 */
public interface NumericStateAccessor {

    int getPrimaryValue();

    void setPrimaryValue(int value);

    int getSecondaryValue();

    void setSecondaryValue(int value);
}
