/*
 * Empty interface marked @Deprecated, so any use draws deprecation warnings.
 */
package unnamed;

@Deprecated
public interface DeprecatedMarker {
}
