/*
 * Lets an object point to another CallerFrame, so frames can be followed as a chain.
 */
package unnamed;

public interface CallerFrame {
    CallerFrame getCallerFrame();
}
