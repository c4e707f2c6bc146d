/*
 * Four constants for account-chooser outcomes: show users, add a user, sign in, or cancel.
 */
package unnamed;

public enum AccountChooserAction {
    SHOW_USERS,
    ADD_USER,
    SIGN_IN,
    CANCEL
}
