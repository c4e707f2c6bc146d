/*
 * Passes header, time, data and listener straight to BaseResult. getStream returns null and
 * setResult ignores its argument.
 */
package unnamed;

public class TimedResult extends BaseResult {
    public TimedResult(final Header header, final long time, final byte[] data, final PropertyTypes.Type listener) {
        super(header, time, data, listener);
    }

    @Override
    public StorageStream getStream() {
        return null;
    }

    public void setResult(final StorageStream c) {
    }
}
