package unnamed;

/**
 * A stream (document) entry of a compound file.
 */
public interface ConnectionListener extends NamedEntry {

    int getSize();
}
