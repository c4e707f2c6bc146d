package unnamed;

/**
 * Marker interface extending {@link CodecBase}.
 */
public interface Subscriber extends CodecBase {}
