package unnamed;

/**
 * Declares no members of its own beyond BaseMarker.
 */
public interface ExtendedMarker2 extends BaseMarker {}
