/*
 * Single-method contract for something that can be cancelled, where cancel reports its outcome as
 * a boolean.
 */
package unnamed;

public interface Cancellable {

    boolean cancel();
}
