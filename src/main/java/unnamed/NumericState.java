/*
 * Carries two int values for an extended request whose name is fixed once in the constructor and
 * exposed through plain getters and setters.
 */
package unnamed;

public class NumericState extends ExtendedRequestBase implements NumericStateAccessor {
    public int primaryValue;
    public int secondaryValue;

    public NumericState() {
        // Neither setter touches the request name, so it stays as set here.
        setRequestName("1.3.6.1.4.1.18060.0.1.3");
    }

    @Override
    public void setPrimaryValue(int primaryValue) {
        this.primaryValue = primaryValue;
    }

    @Override
    public int getPrimaryValue() {
        return primaryValue;
    }

    @Override
    public int getSecondaryValue() {
        return secondaryValue;
    }

    @Override
    public void setSecondaryValue(int secondaryValue) {
        this.secondaryValue = secondaryValue;
    }
}
