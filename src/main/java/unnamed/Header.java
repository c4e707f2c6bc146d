package unnamed;

/**
 * The MAPI property an attribute or a property value is of. Those hold it and call nothing on it.
 */
public class Header {
}
