/*
 * Enum of account sources, each tied to a fixed integer code from 0 to 4. fromValue maps codes 0–3
 * to their constants and sends any other int, such as 7 or -1, to __INVALID_ENUM_VALUE.
 */
package unnamed;

public enum AccountSource2 {
    NotSet(0),
    O365(1),
    SkypeBI(2),
    SkypeData(3),
    __INVALID_ENUM_VALUE(4);
    
    public final int value;
    
    AccountSource2(int value) {
        this.value = value;
    }
    
    public static AccountSource2 fromValue(int value) {
        if (value == 0) {
            return NotSet;
        }
        if (value == 1) {
            return O365;
        }
        if (value == 2) {
            return SkypeBI;
        }
        if (value != 3) {
            return __INVALID_ENUM_VALUE;
        }
        return SkypeData;
    }
    
    public int getValue() {
        return this.value;
    }
}
