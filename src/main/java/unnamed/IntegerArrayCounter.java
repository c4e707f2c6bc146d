/*
 * Holds a duration as per-field int values in FieldArrayBase. Each lettered setter from setCountA
 * to setCountH writes one field, from years down to milliseconds, and the other methods pass
 * through to the parent.
 */
package unnamed;

import java.io.Serializable;

public class IntegerArrayCounter extends FieldArrayBase implements FieldsAssembler, Cloneable, Serializable
{
    private static final long serialVersionUID = 3436451121567212165L;

    public IntegerArrayCounter(long duration, PeriodType type) {
        // Passes a null chronology.
        super(duration, type, null);
    }

    public IntegerArrayCounter(Object value, PeriodType type, Chronology2 chronology) {
        super(value, type, chronology);
    }

    @Override
    public void setCountA(int val) {
        super.setField(DurationFieldType.years(), val);
    }

    @Override
    public void increment(int countNumber, int value) {
        super.increment(countNumber, value);
    }

    @Override
    public void clear() {
      // A new int array starts as all zeros, so clear keeps the field count from size() and resets
      // each value to 0.
      super.setValues(new int[size()]);
    }

    @Override
    public Object clone() {
      try {
        return super.clone();
      }
      catch (CloneNotSupportedException ex) {
        // Turns the checked exception into an unchecked error, so clone keeps the Object signature
        // without a throws clause.
        throw new InternalError("Clone error");
      }
    }

    @Override
    public void setCountB(int val) {
        super.setField(DurationFieldType.months(), val);
    }

    @Override
    public void setCountC(int val) {
        super.setField(DurationFieldType.weeks(), val);
    }

    @Override
    public void setFrom(ContactItem val) {
        super.setFrom(val);
    }

    @Override
    public void setCountD(int val) {
        super.setField(DurationFieldType.days(), val);
    }

    @Override
    public void setCountE(int val) {
        super.setField(DurationFieldType.hours(), val);
    }

    @Override
    public void setCountF(int val) {
        super.setField(DurationFieldType.minutes(), val);
    }

    @Override
    public void setCountG(int val) {
        super.setField(DurationFieldType.seconds(), val);
    }

    @Override
    public void setCountH(int val) {
        super.setField(DurationFieldType.millis(), val);
    }

}
