package unnamed;

import java.io.Serializable;

/**
 * The characters written between a field name and its value, between object entries and between
 * array values.
 */
public class SeparatorSet implements Serializable {

    public final char objectFieldValueSeparator;
    public final char objectEntrySeparator;
    public final char arrayValueSeparator;

    public SeparatorSet(char objectFieldValueSeparator, char objectEntrySeparator, char arrayValueSeparator) {
        this.objectFieldValueSeparator = objectFieldValueSeparator;
        this.objectEntrySeparator = objectEntrySeparator;
        this.arrayValueSeparator = arrayValueSeparator;
    }

    public char getObjectFieldValueSeparator() {
        return objectFieldValueSeparator;
    }

    public char getObjectEntrySeparator() {
        return objectEntrySeparator;
    }

    public char getArrayValueSeparator() {
        return arrayValueSeparator;
    }
}
