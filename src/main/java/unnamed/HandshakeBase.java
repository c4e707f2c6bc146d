package unnamed;

/**
 * A recipient of enveloped data: something that can recover the content-encryption key of
 * one kind of recipient info.
 */
public interface HandshakeBase {
}
