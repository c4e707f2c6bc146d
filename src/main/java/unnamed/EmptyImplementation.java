/*
 * ProxyApi implementation that declares no members of its own beyond an empty constructor.
 */
package unnamed;

public final class EmptyImplementation implements ProxyApi {
    public EmptyImplementation() { }
}
