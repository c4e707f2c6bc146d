/*
 * Maps a client session or an object identifier to an integer code.
 */
package unnamed;

public interface CodeMapper {

    int mapSession(ClientSession session);

    int mapIdentifier(ObjectIdentifier identifier);

}
