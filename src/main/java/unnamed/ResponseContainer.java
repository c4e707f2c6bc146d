/*
 * Message that can create, hold and return an ExtensionValue response and report whether it is
 * complete.
 */
package unnamed;

public interface ResponseContainer
    extends CriticalMessage
{

    public abstract ExtensionValue createResponse(boolean flag);

    public abstract boolean isComplete();

    public abstract void setResponse(ExtensionValue extensionvalue);

    public abstract ExtensionValue getResponse();
}
