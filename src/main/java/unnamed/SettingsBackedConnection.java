/*
 * Named item built from a stream property. It keeps that property's settings buffer, always
 * reports itself hidden and takes its size from the underlying node.
 */
package unnamed;

public class SettingsBackedConnection extends AbstractNamedItem implements ConnectionListener {

    public ChunkedByteBuffers settings;

    public SettingsBackedConnection(StreamProperty connection, RootStorage root) {
        super(connection, root);

        this.settings = connection.getSettings();
    }

    @Override
    public boolean isHidden() {
        return true;
    }

    @Override
    public int getSize() {
        return this.getNode().getSize();
    }
}
