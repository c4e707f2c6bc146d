package unnamed;

public enum AccountSource2 {
    NotSet(0),
    O365(1),
    SkypeBI(2),
    SkypeData(3),
    __INVALID_ENUM_VALUE(4);
    
    public final int value;
    
    AccountSource2(int i) {
        this.value = i;
    }
    
    /**
     * Any unknown code, including negatives and 4, maps to __INVALID_ENUM_VALUE, so this never
     * returns null.
     */
    public static AccountSource2 fromValue(int i) {
        if (i == 0) {
            return NotSet;
        }
        if (i == 1) {
            return O365;
        }
        if (i == 2) {
            return SkypeBI;
        }
        if (i != 3) {
            return __INVALID_ENUM_VALUE;
        }
        return SkypeData;
    }
    
    public int getValue() {
        return this.value;
    }
}
