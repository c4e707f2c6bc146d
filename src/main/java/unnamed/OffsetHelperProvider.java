/*
 * Marks an HttpMessage that also exposes a Descriptor through getOffsetHelper.
 */
package unnamed;

public interface OffsetHelperProvider extends HttpMessage {
    Descriptor getOffsetHelper();
}
