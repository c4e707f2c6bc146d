package unnamed;

/**
 * A critical extension handler.
 */
public class CriticalExtension implements ResponseContainer {

    /**
     * The critical flag defaults to false. The response stays null until it is set or created.
     */
    public boolean critical;
    public ExtensionValue response = null;

    @Override
    public String getText() {
        // Fixed object id; every instance reports the same one.
        return "1.3.6.1.4.1.42.2.27.8.5.1";
    }

    /**
     * Replaces the current response with a new one if requested, otherwise clears it.
     * @param createResponse if <code>true</code> a response should be created
     * @return the previous response. Possibly <code>null</code>.
     */
    @Override
    public ExtensionValue createResponse(boolean createResponse) {
        ExtensionValue toReturn = this.response;
        if (createResponse) {
            this.response = new DefaultExtensionValue();
        } else {
            this.response = null;
        }
        return toReturn;
    }

    @Override
    public ExtensionValue getResponse() {
        return this.response;
    }

    @Override
    public void setCritical(boolean critical) {
        this.critical = critical;
    }

    @Override
    public boolean isCritical() {
        return this.critical;
    }

    @Override
    public void setResponse(ExtensionValue response) {
        this.response = response;
    }

    @Override
    public boolean isComplete() {
        // Complete only once a response has been set or created; createResponse(false) makes it
        // incomplete again.
        return this.response != null;
    }
}
