/*
 * Empty final class whose only role is to implement DeprecatedMarker.
 */
package unnamed;

public final class DefaultModule implements DeprecatedMarker {
}
