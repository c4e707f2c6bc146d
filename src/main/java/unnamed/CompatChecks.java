/*
 * Reports a fixed flag: isEnabled returns true on every call.
 */
package unnamed;

public class CompatChecks
{
    public static boolean isEnabled() {
        return true;
    }
}
