/*
 * Four int style ids; CardView is set in a static block, so it is not a compile-time constant.
 */
package unnamed;

public final class CardViewStyles {
    public static final int Base_CardView = 0x7f14001e;
    public static final int CardView;
    public static final int CardView_Dark = 0x7f14013e;
    public static final int CardView_Light = 0x7f14013f;

    static {
        CardView = 0x7f14013d;
    }
}
