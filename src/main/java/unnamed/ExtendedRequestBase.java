package unnamed;

/**
 * An extended request, named by its OID.
 */
public abstract class ExtendedRequestBase {

    public String requestName;

    public void setRequestName(String requestName) {
        this.requestName = requestName;
    }

    public String getRequestName() {
        return requestName;
    }
}
