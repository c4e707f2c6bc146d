package unnamed;

/**
 * Declares no members. Types that implement it can be recognised by that type alone.
 */
public interface ExtendedMarker extends BaseMarker {
}
