/*
 * Declares a name accessor and a setter for a CallbackListener.
 */
package unnamed;

public interface Callback {
    String getName();
    void setListener(CallbackListener listener);
}
