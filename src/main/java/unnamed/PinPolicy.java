/*
 * Lists four pin policies, each carrying an int value equal to its position. fromValue maps 0 to 3
 * back to a constant by index and throws for any other value.
 */
package unnamed;

public enum  PinPolicy {
    DEFAULT(0),
    NEVER(1),
    ONCE(2),
    ALWAYS(3);

    public final int value;
    public static PinPolicy[] all(){
        return new PinPolicy[]{PinPolicy.DEFAULT,PinPolicy.NEVER,PinPolicy.ONCE,PinPolicy.ALWAYS};
    }
    public static PinPolicy fromValue(int value){
        if(value>=0 && value<PinPolicy.values().length)
            return PinPolicy.values()[value];
        throw new IllegalArgumentException("Not a valid PinPolicy :"+value);
    }
    PinPolicy(int value) {
        this.value = value;
    }
}
