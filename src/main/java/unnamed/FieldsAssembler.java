package unnamed;

/**
 * A period whose amounts can be set: by kind, by index, or from another period.
 */
public interface FieldsAssembler extends ContactItem {

    void clear();

    PeriodType getType();

    void setValue(int index, int value);

    void setFrom(ContactItem period);

    /** Adds the other period's amounts to these. */
    void add(ContactItem period);

    void increment(int index, int value);

    void setCountA(int years);

    void setCountB(int months);

    void setCountC(int weeks);

    void setCountD(int days);

    void setCountE(int hours);

    void setCountF(int minutes);

    void setCountG(int seconds);

    void setCountH(int millis);
}
