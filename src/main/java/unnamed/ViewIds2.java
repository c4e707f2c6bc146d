/*
 * Integer view id constants. The three assigned in the static block are not compile-time
 * constants, so other classes read them at run time instead of inlining them.
 */
package unnamed;

public final class ViewIds2 {

    public static final int upgrade_msg = 2131363432;
    public static final int upgrade_msg_webview;
    public static final int btn_holder = 2131362097;
    public static final int go_to_playstore_link;
    public static final int prompt_after_days_spinner;

    static {
        go_to_playstore_link = 2131362549;
        prompt_after_days_spinner = 2131363031;
        upgrade_msg_webview = 2131363433;
    }
}
