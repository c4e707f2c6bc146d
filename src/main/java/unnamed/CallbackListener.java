package unnamed;

/**
 * What a named Callback reports to. The callbacks take it as given and call nothing on it.
 */
public interface CallbackListener {
}
