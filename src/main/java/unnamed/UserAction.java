/*
 * Four user actions, with getAll returning a fresh array in declaration order on each call.
 */
package unnamed;

public enum UserAction
{
    SHOW_USERS,
    ADD_USER,
    SIGN_IN,
    CANCEL;

    UserAction()
    {

    }

    public static UserAction[] getAll()
    {
        return(new UserAction[]
        {
           UserAction.SHOW_USERS,
           UserAction.ADD_USER,
           UserAction.SIGN_IN,
           UserAction.CANCEL
        });
    }

}
